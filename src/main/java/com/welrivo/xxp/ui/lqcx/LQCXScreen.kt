/*
 * Renders a Compose screen listing provinces from LQCXViewModel, each with buttons that open
 * admission-query pages. Provinces are fetched once when the screen first composes. The province
 * list and an error status are observed as state, and together they decide whether a spinner, an
 * error view with retry, or the card list is shown. Picking a province in the dropdown narrows the
 * list to that entry and asks the view model for its query entries, while the text field filters
 * further by name. Tapping a card goes either to a detail route or to a webview route that carries
 * an encoded URL.
 */
package com.welrivo.xxp.ui.lqcx

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.welrivo.xxp.network.lqcx.ProvinceEntry
import com.welrivo.xxp.ui.base.DropdownSelector
import com.welrivo.xxp.ui.base.ErrorScreen
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.viewmodel.lqcx.LQCXViewModel

@Composable
fun LQCXScreen(
    navController: NavController,
    viewModel: LQCXViewModel = hiltViewModel(),
    onLogin: () -> Unit = {}
) {
    val context = LocalContext.current
    // Both bar heights go straight into the column's padding below, so they must be Dp values, and
    // they inset the content at the top and bottom.
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    val navBarHeight = WindowUtils.getNavigationBarHeightDp(context)

    // Each new emission of the list or the error triggers recomposition, and these two values
    // alone choose which of the three bodies below is drawn.
    val provinces by viewModel.provinces.collectAsState()
    val error by viewModel.errorState.collectAsState()

    // The selection lives only in this composition and is not cleared when provinces reload. Null
    // means the list is not narrowed by selection.
    var selected by remember { mutableStateOf<ProvinceEntry?>(null) }
    var filterText by remember { mutableStateOf("") }

    // The Unit key makes the load run once when the screen enters composition, not on every
    // recomposition. Later loads come only from the retry in the error view.
    LaunchedEffect(Unit) { viewModel.loadProvinces() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 16.dp, end = 16.dp, top = statusBarHeight)
            .padding(bottom = navBarHeight)
    ) {
        Text("各省录取查询", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(12.dp))

        val provinceNames = provinces.map { it.name }
        // The placeholder keeps the dropdown from having no options. It only appears while
        // provinces is empty, so choosing it makes firstOrNull return null and nothing is loaded.
        val names = if (provinceNames.isEmpty()) listOf("暂无省份") else provinceNames
        // Provinces are matched by name, so when two share a name the first one in list order
        // wins. Each pick that finds a match calls loadQueryEntries with that province's id again.
        DropdownSelector(
            label = "选择省份",
            options = names,
            selectedOption = selected?.name ?: "请选择省份",
            onOptionSelected = { selectedName ->
                selected = provinces.firstOrNull { it.name == selectedName }
                selected?.let { viewModel.loadQueryEntries(it.id) }
            },
            maxHeight = 300.dp
        )

        Spacer(Modifier.height(8.dp))
        // The text is applied in the list below with a case-insensitive contains, so an empty
        // string matches every name.
        OutlinedTextField(
            value = filterText,
            onValueChange = { filterText = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("搜索省份") }
        )
        Spacer(Modifier.height(16.dp))

        // The spinner shows only while there are no provinces and no error. Because of the branch
        // order, an error replaces the list even when provinces are already loaded.
        if (provinces.isEmpty() && error == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        } else if (error != null) {
            // The !! is needed because error is a delegated local, which Kotlin cannot smart-cast
            // after the null check. Retry reruns the same province load.
            ErrorScreen(status = error!!, onRetry = { viewModel.loadProvinces() }, onLogin = onLogin)
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Selection and search combine here. With a province selected the list holds at
                // most that one entry, and it vanishes if its name lacks the search text, e.g.
                // selected 北京 with filter 上 gives an empty list.
                val items = (if (selected == null) provinces else listOfNotNull(selected)).filter { it.name.contains(filterText, ignoreCase = true) }
                items(items) { entry ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(16.dp)) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { navController.navigate("lqcx_detail/${entry.id}/${Uri.encode(entry.name)}") },
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(entry.name, style = MaterialTheme.typography.titleLarge)
                                Icon(imageVector = Icons.Default.KeyboardArrowRight, contentDescription = "进入详情")
                            }

                            Spacer(Modifier.height(8.dp))
                            // Row 1
                            Row(
                                Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                if (!entry.examOfficeUrl.isNullOrEmpty()) {
                                    // The label shows examOfficeName and falls back to a fixed
                                    // title when it is null.
                                    OutlinedButton(
                                        onClick = { navController.navigate("webview_screen/${Uri.encode(entry.examOfficeUrl)}") },
                                        modifier = Modifier.weight(1f),
                                        shape = RoundedCornerShape(8.dp)
                                    ) { Text(entry.examOfficeName ?: "考试院官网") }
                                }
                                if (!entry.examQueryUrlGeneral.isNullOrEmpty()) {
                                    OutlinedButton(
                                        onClick = { navController.navigate("webview_screen/${Uri.encode(entry.examQueryUrlGeneral)}") },
                                        modifier = Modifier.weight(1f),
                                        shape = RoundedCornerShape(8.dp)
                                    ) { Text("普通类录取查询") }
                                }
                            }
                            Spacer(Modifier.height(8.dp))
                            // Row 2
                            Row(
                                Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // This row follows the same pattern as the one above. If both URLs
                                // are missing it still composes with no children, so only the
                                // spacers around it add height.
                                if (!entry.examQueryUrlUndergrad.isNullOrEmpty()) {
                                    OutlinedButton(
                                        onClick = { navController.navigate("webview_screen/${Uri.encode(entry.examQueryUrlUndergrad)}") },
                                        modifier = Modifier.weight(1f),
                                        shape = RoundedCornerShape(8.dp)
                                    ) { Text("普通全日制") }
                                }
                                if (!entry.examQueryUrlVocational.isNullOrEmpty()) {
                                    OutlinedButton(
                                        onClick = { navController.navigate("webview_screen/${Uri.encode(entry.examQueryUrlVocational)}") },
                                        modifier = Modifier.weight(1f),
                                        shape = RoundedCornerShape(8.dp)
                                    ) { Text("高职类") }
                                }
                            }
                            Spacer(Modifier.height(8.dp))
                            // Row 3
                            Row(
                                Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                // This row has only one optional button, so when present it fills
                                // the full row width.
                                if (!entry.examQueryUrlAdult.isNullOrEmpty()) {
                                    OutlinedButton(
                                        onClick = { navController.navigate("webview_screen/${Uri.encode(entry.examQueryUrlAdult)}") },
                                        modifier = Modifier.weight(1f),
                                        shape = RoundedCornerShape(8.dp)
                                    ) { Text("成人类") }
                                }
                            }
                            Spacer(Modifier.height(8.dp))
                            // Unlike the URL checks, isNullOrBlank also hides a remark that
                            // contains only whitespace.
                            if (!entry.remark.isNullOrBlank()) {
                                Text("备注：${entry.remark}", style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
        }
    }
}
