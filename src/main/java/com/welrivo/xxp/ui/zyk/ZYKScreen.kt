/*
 * Major library screen built on MajorViewModel: a search field, three filter dropdowns, reset and
 * query buttons, a result count, a paged list and a detail dialog. The screen keeps no data
 * itself; it collects the viewModel's flows and calls back into it. It runs init() once and asks
 * for the next page when the last list item comes into view. One error flow serves three places:
 * the full-screen error, the dialog over a loaded list, and the detail dialog. Local state is only
 * the dialog flag, the list scroll state and a coroutine scope.
 */
package com.welrivo.xxp.ui.zyk

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.welrivo.xxp.network.zyk.MajorDetailDTO
import com.welrivo.xxp.network.zyk.MajorListDTO
import com.welrivo.xxp.ui.base.DropdownSelector
import com.welrivo.xxp.viewmodel.zyk.MajorViewModel
import kotlinx.coroutines.launch

/**
 * Label for the no-filter choice in every dropdown. Choosing it sends an empty string, and a blank
 * selection is displayed as this label.
 */
private const val ALL = "全部"

/** 专业库：关键词与学历层次 / 学科门类 / 学制筛选，分页列表，点击专业弹出详情。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ZYKScreen(
    navController: NavController,
    viewModel: MajorViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val keyword by viewModel.keyword.collectAsState()
    val filterOptions by viewModel.filterOptions.collectAsState()
    val selectedGradation by viewModel.selectedGradation.collectAsState()
    val selectedCategoryCode by viewModel.selectedCategoryCode.collectAsState()
    val selectedYear by viewModel.selectedYear.collectAsState()
    val majors by viewModel.majors.collectAsState()
    val total by viewModel.total.collectAsState()
    val isInitLoading by viewModel.isInitLoading.collectAsState()
    val isListLoading by viewModel.isListLoading.collectAsState()
    val error by viewModel.error.collectAsState()

    // Kept as a MutableState object rather than a delegate, so the same object can be passed to
    // MajorItemContent.
    val showDialog = remember { mutableStateOf(false) }
    // Shared by the end-of-list check, the LazyColumn and the scroll to the top. It is remembered
    // at screen level, so it persists while the list is replaced by the spinner.
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // True once the last loaded item is on screen; loadMore itself skips when nothing is left.
    val reachedEnd by remember {
        derivedStateOf {
            // derivedStateOf recomputes on scroll but notifies readers only when the Boolean
            // flips. Example: 20 majors with no footer give totalItemsCount 20, so the value turns
            // true when index 19 is visible; with the loading footer the count is 21, so index 20
            // must be visible. With no list laid out, last is -1 and the value stays false.
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            last >= 0 && last >= listState.layoutInfo.totalItemsCount - 1
        }
    }

    // The Unit key means init() runs when the screen enters composition, not on recomposition.
    LaunchedEffect(Unit) { viewModel.init() }
    // Fires only when reachedEnd changes. A further load needs the value to drop to false as new
    // items extend the list, then rise again as the user scrolls down.
    LaunchedEffect(reachedEnd) { if (reachedEnd) loadMoreAction(viewModel) }

    Column(Modifier.fillMaxSize()) {
        TopAppBar(title = ComposableSingletonsZYKScreen.majorLibraryTitle)

        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = keyword,
                onValueChange = remember(viewModel) { UpdateKeywordRef(viewModel) },
                placeholder = ComposableSingletonsZYKScreen.searchHint,
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                DropdownSelector(
                    label = "学历层次",
                    options = listOf(ALL) + filterOptions.gradations,
                    selectedOption = selectedGradation.ifBlank { ALL },
                    onOptionSelected = { viewModel.selectGradation(if (it == ALL) "" else it) },
                    modifier = Modifier.weight(1f)
                )
                DropdownSelector(
                    label = "学科门类",
                    options = listOf(ALL) + filterOptions.categories.mapNotNull { it.categoryName },
                    selectedOption = filterOptions.categories.firstOrNull { it.categoryCode == selectedCategoryCode }?.categoryName ?: ALL,
                    onOptionSelected = { name ->
                        viewModel.selectCategoryCode(filterOptions.categories.firstOrNull { it.categoryName == name }?.categoryCode.orEmpty())
                    },
                    modifier = Modifier.weight(1f)
                )
                DropdownSelector(
                    label = "学制（年）",
                    options = listOf(ALL) + filterOptions.years,
                    selectedOption = selectedYear.ifBlank { ALL },
                    onOptionSelected = { viewModel.selectYear(if (it == ALL) "" else it) },
                    modifier = Modifier.weight(1f)
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(
                    onClick = {
                        viewModel.resetFilters()
                        scope.launch { listState.scrollToItem(0) }
                    },
                    modifier = Modifier.weight(1f),
                    content = ComposableSingletonsZYKScreen.resetTextButton
                )
                Button(
                    onClick = {
                        // A new search starts its results from the top.
                        viewModel.searchMajors(reset = true)
                        scope.launch { listState.scrollToItem(0) }
                    },
                    modifier = Modifier.weight(1f),
                    content = ComposableSingletonsZYKScreen.queryButton
                )
            }
            Text("共 $total 个专业", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
        }

        when {
            // The full-screen spinner shows only while nothing is on screen yet. Once items exist,
            // a page load uses the footer spinner instead.
            isInitLoading || (isListLoading && majors.isEmpty()) -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }

            // The error fills the screen only when there is no list to keep. With items loaded, it
            // goes to the dialog at the bottom instead.
            error != null && majors.isEmpty() -> Column(
                Modifier.fillMaxSize().padding(32.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)
            ) {
                Text(error.orEmpty(), style = MaterialTheme.typography.bodyLarge)
                Button(
                    onClick = {
                        // Without filter options init() has not got through yet, so it runs again;
                        // otherwise only the list failed.
                        if (filterOptions.gradations.isEmpty()) viewModel.init() else viewModel.searchMajors(reset = true)
                    },
                    content = ComposableSingletonsZYKScreen.retryButton
                )
                // A failure without a stored token may be the login the server asks for.
                if (context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getString("access_token", null).isNullOrEmpty()) {
                    OutlinedButton(
                        onClick = { navController.navigate("login") },
                        content = ComposableSingletonsZYKScreen.goLoginButton
                    )
                }
            }

            majors.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("没有找到相关专业", color = MaterialTheme.colorScheme.outline)
            }

            else -> {
                // Rebuilt when majors or viewModel change, so rows always index into the current
                // list. showDialog is the same state object throughout and needs no key.
                val itemContent = remember(majors, viewModel) { MajorItemContent(majors, viewModel, showDialog) }
                LazyColumn(
                    state = listState,
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(
                        count = majors.size,
                        key = ItemKeyAt({ it.majorId }, majors),
                        contentType = ItemContentTypeAt(DefaultContentType, majors)
                    ) { index -> with(itemContent) { invoke(index) } }
                    if (isListLoading) {
                        item {
                            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(Modifier.padding(8.dp))
                            }
                        }
                    }
                }
            }
        }
    }

    // The detail dialog takes priority, so an error raised while it is open never opens a second
    // dialog. Inside it, the error appears only when no detail is loaded.
    if (showDialog.value) {
        MajorDetailDialog(viewModel) {
            showDialog.value = false
            viewModel.clearDetail()
        }
    } else if (error != null && majors.isNotEmpty()) {
        // A failed page or detail while results are on screen: say so and keep the list.
        AlertDialog(
            onDismissRequest = { viewModel.clearError() },
            confirmButton = {
                TextButton(onClick = { viewModel.clearError() }, content = ComposableSingletonsZYKScreen.knowTextButtonStyled)
            },
            text = { Text(error.orEmpty()) }
        )
    }
}

/**
 * Reads detail, its loading flag and the shared error straight from the viewModel, so the dialog
 * recomposes by itself when the fetch completes.
 */
@Composable
private fun MajorDetailDialog(viewModel: MajorViewModel, onDismiss: () -> Unit) {
    val detail by viewModel.detail.collectAsState()
    val isDetailLoading by viewModel.isDetailLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss, content = ComposableSingletonsZYKScreen.knowTextButton) },
        title = { detail?.let { Text(it.majorName) } },
        text = {
            val d = detail
            when {
                // Both detail and error being null, as before loading starts, counts as loading,
                // so the body is never blank. The error text shows only if no detail arrived.
                isDetailLoading || (d == null && error == null) -> Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                d == null -> Text(error.orEmpty())
                else -> MajorDetailContent(d)
            }
        }
    )
}

@Composable
private fun MajorDetailContent(d: MajorDetailDTO) {
    // Label and text pairs, dropped when the text is null or blank, so only known fields show.
    // Example: majorYear 4 gives "4年", and a null employmentRate drops that row.
    val rows = listOf(
        "专业代码" to d.majorCode,
        "学历层次" to d.majorGradation,
        "学制" to d.majorYear?.let { "${it}年" },
        "学位" to d.degreeType,
        "门类" to listOfNotNull(d.majorCategoryName ?: d.majorCategory, d.secondName).joinToString(" / "),
        "学费" to d.tuitionFee?.let { "${it}元/年" },
        "就业率" to d.employmentRate?.let { "$it%" },
        "参考分数" to d.majorScore,
        "选科要求" to d.subjectGuide,
        "专业介绍" to d.majorDescription,
        "培养目标" to d.trainingObjectives,
        "培养要求" to d.trainingRequirements,
        "主干课程" to d.mainCourses,
        "就业方向" to d.employmentDirection,
        "语种要求" to d.languageRequirement,
        "开设院校" to d.topInstitutions,
        "备注" to d.majorNote
    ).filter { !it.second.isNullOrBlank() }
    // Height is capped at 420dp, so long text scrolls inside the dialog instead of growing it
    // further.
    Column(
        Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        rows.forEach { (label, value) ->
            Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
            // orEmpty only satisfies the nullable type, since the filter above has already removed
            // null values.
            Text(value.orEmpty(), style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/** 专业列表中的精简卡片：名称、代码、层次、学制、门类、学费与就业率。 */
@Composable
fun MajorCardLite(item: MajorListDTO, onClick: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(item.majorName, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            Text(
                listOfNotNull(item.majorCode, item.majorGradation, item.majorYear?.let { "${it}年" }, item.secondName ?: item.majorCategoryName)
                    .joinToString(" · "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.outline
            )
            // The extra line appears only when a fee or a rate exists; the two are joined by two
            // spaces.
            val extra = listOfNotNull(item.tuitionFee?.let { "学费 ${it}元/年" }, item.employmentRate?.let { "就业率 $it%" })
            if (extra.isNotEmpty()) {
                Text(extra.joinToString("  "), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
