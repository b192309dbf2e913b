/*
 * Lists enrollment plans from ZSJHViewModel with a name search, three filter dropdowns and one
 * card per plan, all as items of a single LazyColumn. The screen only forwards input. The text
 * field and dropdowns call the viewModel's update methods, and the rows come from the
 * filteredPlans flow. Below the filters, a when chooses between loading, a login prompt, an error,
 * a no-match notice and the cards. Tapping a card navigates to the zsjhDetail route with school
 * code, year, one province and school name as path segments.
 */
package com.welrivo.xxp.ui.zsjh

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.welrivo.xxp.network.zsjh.EnrollmentPlan
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.viewmodel.zsjh.ZSJHViewModel

/** 招生计划列表：按学校名称搜索，按省份、年份、批次筛选；点击进入该校当年的计划详情。 */
@Composable
fun ZSJHScreen(
    navController: NavController,
    viewModel: ZSJHViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    val navigationBarHeight = WindowUtils.getNavigationBarHeightDp(context)

    val filteredPlans by viewModel.filteredPlans.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    val searchQuery by viewModel.searchQuery.collectAsState()
    val selectedProvince by viewModel.selectedProvince.collectAsState()
    val selectedYear by viewModel.selectedYear.collectAsState()
    val selectedBatch by viewModel.selectedBatch.collectAsState()
    val provinceOptions by viewModel.provinceOptions.collectAsState()
    val yearOptions by viewModel.yearOptions.collectAsState()
    val batchOptions by viewModel.batchOptions.collectAsState()

    // -1L means no stored id, which is treated as logged out (as in MainActivity).
    val isLoggedIn = remember {
        // remember with no keys keeps the first result. A login made while this screen stays
        // composed is therefore not seen until the screen is composed afresh.
        context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getLong("id", -1L) != -1L
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 16.dp, end = 16.dp, top = statusBarHeight, bottom = navigationBarHeight),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item(content = ComposableSingletonsZSJHScreen.titleItem)

        // The field shows searchQuery from the viewModel, and every keystroke goes back through
        // updateSearchQuery, so the flow alone holds the text.
        item {
            OutlinedTextField(
                value = searchQuery,
                onValueChange = { viewModel.updateSearchQuery(it) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = ComposableSingletonsZSJHScreen.searchPlaceholderText,
                leadingIcon = ComposableSingletonsZSJHScreen.searchIcon,
                singleLine = true
            )
        }

        item {
            // An empty selection means no filter; the "全部…" label stands for it.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each dropdown takes an equal third of the row through weight(1f). The chosen
                // option is passed straight to the viewModel.
                PlanFilterDropdown(provinceOptions, selectedProvince.ifEmpty { "全部省份" }, { viewModel.updateSelectedProvince(it) }, Modifier.weight(1f))
                PlanFilterDropdown(yearOptions, selectedYear.ifEmpty { "全部年份" }, { viewModel.updateSelectedYear(it) }, Modifier.weight(1f))
                PlanFilterDropdown(batchOptions, selectedBatch.ifEmpty { "全部批次" }, { viewModel.updateSelectedBatch(it) }, Modifier.weight(1f))
            }
        }

        when {
            // Loading is checked before login, so the spinner shows even for a logged-out user.
            // The login prompt in turn hides any error, empty result or list.
            isLoading -> item(content = ComposableSingletonsZSJHScreen.loadingIndicatorItem)
            !isLoggedIn -> item {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text("登录后查看招生计划", style = MaterialTheme.typography.bodyLarge)
                    Spacer(Modifier.height(12.dp))
                    Button(onClick = { navController.navigate("login") }, content = ComposableSingletonsZSJHScreen.loginButtonContent)
                }
            }
            // The error item is a shared lambda that takes no arguments, so the error string
            // itself is not passed to it.
            error != null -> item(content = ComposableSingletonsZSJHScreen.loadFailedItem)
            filteredPlans.isEmpty() -> item(content = ComposableSingletonsZSJHScreen.noMatchItem)
            else -> items(filteredPlans) { plan ->
                PlanCard(plan) {
                    // The detail filters by one province: the chosen one, else the plan's first.
                    val province = selectedProvince.ifEmpty { plan.province.orEmpty().substringBefore(",").trim() }
                    // Each segment goes through Uri.encode, so a slash, comma or space in a value
                    // cannot split the route; null code, year or name are sent as empty strings.
                    // Example: with selectedProvince "" and plan.province "江苏, 浙江", the province
                    // segment is "江苏".
                    navController.navigate(
                        "zsjhDetail/${Uri.encode(plan.schoolCode.orEmpty())}/${Uri.encode(plan.plannedYear.orEmpty())}/" +
                            "${Uri.encode(province)}/${Uri.encode(plan.schoolName.orEmpty())}"
                    )
                }
            }
        }
    }
}

// 一所学校一年的合并计划
@Composable
private fun PlanCard(plan: EnrollmentPlan, onClick: () -> Unit) {
    // The clickable modifier makes the whole card the tap target. School name, year, batch,
    // province and count always render, with null shown as empty text.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(plan.schoolName.orEmpty(), style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(4.dp))
            Text("${plan.plannedYear.orEmpty()}年 · ${plan.batch.orEmpty()}", style = MaterialTheme.typography.bodyMedium)
            Text("招生省份：${plan.province.orEmpty()}", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
            Text("计划人数：${plan.plannedNumber.orEmpty()}", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
            // Tuition is the only row left out when blank.
            if (!plan.tuition.isNullOrBlank()) {
                Text("学费：${plan.tuition}", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
            }
        }
    }
}

/**
 * Filter button that shows the current label, with a DropdownMenu of options anchored to the same
 * Box. The modifier goes on the Box, so the caller's weight sizes the whole control.
 */
@Composable
private fun PlanFilterDropdown(
    options: List<String>,
    selected: String,
    onSelected: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    // Open state is local to each dropdown, so opening one does not affect the others.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier = modifier) {
        OutlinedButton(
            onClick = { expanded = true },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(8.dp),
            contentPadding = PaddingValues(horizontal = 8.dp)
        ) {
            // weight(1f) gives the label the space left beside the icon. Long labels stay on one
            // line and end in an ellipsis.
            Text(selected, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
            ComposableSingletonsZSJHScreen.dropdownIconA()
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            options.forEach { option ->
                DropdownMenuItem(text = { Text(option) }, onClick = {
                    expanded = false
                    onSelected(option)
                })
            }
        }
    }
}
