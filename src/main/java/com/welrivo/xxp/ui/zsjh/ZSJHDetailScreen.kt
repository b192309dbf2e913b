/*
 * Shows one school's enrollment plans for one year, then plans for the same batch and level
 * grouped by year. Two buttons filter the list to the route's province or reset it. Route
 * arguments feed two effects on ZSJHDetailViewModel. The first fetches by school and year. The
 * second fetches history keyed on the first current plan's batch and gradation, so it runs only
 * after plans exist. Each section is a when over its own loading, error and data flows, and all
 * sections are items of one LazyColumn padded clear of the system bars.
 */
package com.welrivo.xxp.ui.zsjh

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
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrivo.xxp.network.zsjh.EnrollmentPlanFile
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.viewmodel.zsjh.ZSJHDetailViewModel

/** 一所学校某年的招生计划（可按省份筛选）与近三年的同批次计划。 */
@Composable
fun ZSJHDetailScreen(
    schoolCode: String,
    schoolName: String,
    enrollmentYear: String,
    province: String,
    viewModel: ZSJHDetailViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    val navigationBarHeight = WindowUtils.getNavigationBarHeightDp(context)

    val plans by viewModel.enrollmentPlans.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    val historicalPlans by viewModel.historicalPlans.collectAsState()
    val historicalLoading by viewModel.historicalLoading.collectAsState()
    val historicalError by viewModel.historicalError.collectAsState()

    // Keyed on schoolCode and enrollmentYear, so the fetch reruns when either one changes. It does
    // not rerun on recomposition or when only province or schoolName differs.
    LaunchedEffect(schoolCode, enrollmentYear) {
        viewModel.fetchEnrollmentPlans(schoolCode, enrollmentYear)
    }
    // 历年计划按首条计划的批次与层次查询
    val first = plans.firstOrNull()
    // While plans is empty, both keys are null and nothing is fetched. If the list changes so that
    // a plan with a different batch or gradation comes first, history is fetched again. A null
    // batch is sent as an empty string.
    LaunchedEffect(first?.batch, first?.gradation) {
        first?.let { viewModel.fetchHistoricalPlans(schoolCode, it.batch.orEmpty(), it.gradation) }
    }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 16.dp, end = 16.dp, top = statusBarHeight, bottom = navigationBarHeight),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item {
            Column(modifier = Modifier.padding(top = 16.dp)) {
                Text(schoolName, style = MaterialTheme.typography.titleLarge)
                Text("${enrollmentYear}年招生计划", style = MaterialTheme.typography.bodyMedium, color = Color.Gray)
            }
        }

        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Filtering always uses the province passed in from the route, not one chosen on
                // this screen. Both button contents are shared lambdas from
                // ComposableSingletonsZSJHDetailScreen.
                Button(
                    onClick = { viewModel.filterByProvince(province) },
                    content = ComposableSingletonsZSJHDetailScreen.viewMatchingPlanButtonContent
                )
                OutlinedButton(
                    onClick = { viewModel.resetFilter() },
                    content = ComposableSingletonsZSJHDetailScreen.resetFilterButtonContent
                )
            }
        }

        when {
            // Loading is checked before error, and error before empty, so any error stays hidden
            // while isLoading is true.
            isLoading -> item(content = ComposableSingletonsZSJHDetailScreen.loadingItem)
            // error is read again through orEmpty because a delegated property cannot be
            // smart-cast after the null check.
            error != null -> item { Text(error.orEmpty(), color = Color.Red) }
            plans.isEmpty() -> item(content = ComposableSingletonsZSJHDetailScreen.emptyItem)
            else -> items(plans) { plan -> PlanFileCard(plan) }
        }

        item {
            Text(
                text = "近三年招生计划",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(top = 16.dp)
            )
        }
        when {
            // History has no empty branch, so an empty map adds no items and only the heading
            // shows.
            historicalLoading -> item(content = ComposableSingletonsZSJHDetailScreen.loadingItem)
            historicalError != null -> item { Text(historicalError.orEmpty(), color = Color.Red) }
            else -> items(historicalPlans.keys.sortedDescending()) { year ->
                Column {
                    Text("${year}年", style = MaterialTheme.typography.bodyLarge)
                    val list = historicalPlans[year].orEmpty()
                    if (list.isEmpty()) {
                        Text("暂无数据", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
                    }
                    // Each plan is one gray line with the province and the planned count, using
                    // "-" when the count is null.
                    list.forEach { plan ->
                        Text(
                            text = "${plan.province.orEmpty()}：${plan.plannedNumber ?: "-"}人",
                            style = MaterialTheme.typography.bodySmall,
                            color = Color.Gray
                        )
                    }
                }
            }
        }
    }
}

/**
 * Card for one plan. It shows the province as a heading, then gradation and batch joined by a
 * middle dot, then the planned count with "-" when null. The remark appears only when it has
 * non-blank text.
 */
@Composable
private fun PlanFileCard(plan: EnrollmentPlanFile) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(plan.province.orEmpty(), style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.height(4.dp))
            Text("${plan.gradation.orEmpty()} · ${plan.batch.orEmpty()}", style = MaterialTheme.typography.bodyMedium)
            Text("计划人数：${plan.plannedNumber ?: "-"}", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
            // The isNullOrBlank check lets remark smart-cast to non-null for the Text below.
            if (!plan.remark.isNullOrBlank()) {
                Text(plan.remark, style = MaterialTheme.typography.bodySmall, color = Color.Gray)
            }
        }
    }
}

/**
 * Centered spinner with vertical padding, sized as a list row rather than the whole screen.
 */
@Composable
fun LoadingState() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}

/**
 * Centered gray notice for an empty plan list, padded the same as LoadingState.
 */
@Composable
fun EmptyState() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 24.dp),
        contentAlignment = Alignment.Center
    ) {
        Text("暂无招生计划", color = Color.Gray)
    }
}
