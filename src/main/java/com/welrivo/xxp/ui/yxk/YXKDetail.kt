package com.welrivo.xxp.ui.yxk

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.welrivo.xxp.ui.yxk.sections.AdditionalInfoCard
import com.welrivo.xxp.ui.yxk.sections.AdmissionScoreCard
import com.welrivo.xxp.ui.yxk.sections.DepartmentSection
import com.welrivo.xxp.ui.yxk.sections.SchoolInfoCard
import com.welrivo.xxp.utils.ExoVideoPlayer
import com.welrivo.xxp.utils.VideoPlayerState
import com.welrivo.xxp.viewmodel.yxk.YXKDetailViewModel

/**
 * One school's page: its pictures, details, video (only when the school has one), departments and
 * majors, enrollment plans, score lines and QQ/WeChat contacts.
 */
@Composable
fun YXKDetail(schoolCode: String, viewModel: YXKDetailViewModel = hiltViewModel()) {
    val isLoading by viewModel.isLoading.collectAsState()
    val imageUrls by viewModel.imageUrls.collectAsState()
    val schoolDetail by viewModel.schoolDetail.collectAsState()
    val schoolVideo by viewModel.schoolVideo.collectAsState()
    val departments by viewModel.departments.collectAsState()
    val qqList by viewModel.qqList.collectAsState()
    val wechatList by viewModel.wechatList.collectAsState()
    val videoPlayerState = remember { VideoPlayerState() }

    LaunchedEffect(schoolCode) {
        viewModel.loadData(schoolCode)
        viewModel.fetchAllScoreLines(schoolCode)
    }

    val detail = schoolDetail
    if (detail == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            if (isLoading) CircularProgressIndicator()
        }
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        if (imageUrls.isNotEmpty()) {
            LazyRow(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                items(imageUrls) { url ->
                    AsyncImage(
                        model = url,
                        contentDescription = null,
                        modifier = Modifier
                            .padding(end = 8.dp)
                            .size(width = 240.dp, height = 135.dp)
                            .clip(RoundedCornerShape(8.dp)),
                        contentScale = ContentScale.Crop
                    )
                }
            }
        }

        SchoolInfoCard(detail)

        schoolVideo?.let { video ->
            Text(
                "学校视频",
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.primary,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
            )
            Box(modifier = Modifier.padding(horizontal = 16.dp)) {
                ExoVideoPlayer(url = video.video, videoPlayerState = videoPlayerState, onEnterFullScreen = {})
            }
        }

        DepartmentSection(departments)
        EnrollmentPlanCard(schoolCode, viewModel)
        AdmissionScoreCard(viewModel)
        AdditionalInfoCard(qqList, wechatList)
    }
}

/** The school's plans, one row per year; tapping a year loads and shows that year's plans by province. */
@Composable
private fun EnrollmentPlanCard(schoolCode: String, viewModel: YXKDetailViewModel) {
    val plans by viewModel.filteredEnrollmentPlans.collectAsState()
    val detailedPlans by viewModel.detailedPlans.collectAsState()
    val isPlanLoading by viewModel.isEnrollmentPlanLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    var openYear by remember { mutableStateOf<String?>(null) }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("招生计划", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
            if (plans.isEmpty()) {
                Text("暂无招生计划", style = MaterialTheme.typography.bodyMedium)
            }
            plans.sortedByDescending { it.plannedYear }.forEach { plan ->
                val year = plan.plannedYear ?: return@forEach
                Text(
                    text = "${year}年 ${plan.batch ?: ""} 计划招生 ${plan.plannedNumber ?: "-"} 人",
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            openYear = if (openYear == year) null else year
                            if (openYear != null) viewModel.fetchEnrollmentPlanDetails(schoolCode, year)
                        }
                        .padding(vertical = 6.dp)
                )
                if (openYear == year) {
                    val details = detailedPlans[viewModel.makePlanKey(schoolCode, year)]
                    when {
                        details != null -> details.forEach { file ->
                            Text(
                                "${file.province ?: ""} ${file.batch ?: ""} ${file.gradation ?: ""}：${file.plannedNumber ?: "-"} 人",
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.padding(start = 12.dp, bottom = 4.dp)
                            )
                        }
                        isPlanLoading -> Text("加载中...", modifier = Modifier.padding(start = 12.dp))
                        error != null -> Text(error ?: "", color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(start = 12.dp))
                    }
                }
            }
        }
    }
}

/** Opens [url] in the browser (or whatever app handles it). */
fun openUrl(context: Context, url: String) {
    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
}
