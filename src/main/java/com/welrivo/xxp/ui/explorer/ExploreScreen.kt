/*
 * The Compose explore tab switches between the school list and a detail page for one school. The
 * chosen school is kept with rememberSaveable, so it survives rotation. The list reads its
 * schools, loading and error flows from ExploreViewModel. The detail page, SchoolSwiperPage, has
 * SchoolViewModel reset its image and load the detail and carousel data whenever the code changes,
 * then shows the large image, the countdown, a thumbnail row and the info card. Pressing back on
 * the detail page clears the choice.
 */
package com.welrivo.xxp.ui.explorer

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.welrivo.xxp.ui.yxk.SchoolListItem
import com.welrivo.xxp.ui.yxk.sections.SchoolInfoCard
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.viewmodel.explorer.ExploreViewModel
import com.welrivo.xxp.viewmodel.explorer.SchoolViewModel

/**
 * The explore tab: the Guangxi schools from [ExploreViewModel]; a picked school shows its pictures
 * (with the 3-second countdown of [SchoolViewModel]) and details, and back returns to the list.
 */
@Composable
fun ExploreScreen(
    viewModel: ExploreViewModel = hiltViewModel(),
    schoolViewModel: SchoolViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val schools by viewModel.schools.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    // Holds the school code of the open detail page, or null while the list is showing.
    var selectedCode by rememberSaveable { mutableStateOf<String?>(null) }

    // Enabled only while a detail page is open, so back on the list falls through to the default
    // handling.
    BackHandler(enabled = selectedCode != null) { selectedCode = null }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = WindowUtils.getStatusBarHeight(context))
    ) {
        val code = selectedCode
        // A chosen school takes priority over loading and error, so the detail page stays up even
        // if the list reloads or fails.
        when {
            code != null -> SchoolSwiperPage(code, schoolViewModel)
            isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            error != null -> Column(
                modifier = Modifier.align(Alignment.Center),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // error is a delegated property and cannot be smart-cast, so it is read again with
                // a fallback.
                Text(error ?: "", color = MaterialTheme.colorScheme.error)
                Button(onClick = viewModel::retry) { Text("重试") }
            }
            else -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Keying rows by school id keeps each row's state tied to its school when the list
                // changes. Duplicate ids would make LazyColumn throw.
                items(schools, key = { it.id }) { school ->
                    SchoolListItem(school) { selectedCode = school.schoolCode }
                    HorizontalDivider()
                }
            }
        }
    }
}

@Composable
private fun SchoolSwiperPage(schoolCode: String, viewModel: SchoolViewModel) {
    val schoolDetail by viewModel.schoolDetail.collectAsState()
    val swiperData by viewModel.swiperData.collectAsState()
    val selectedImage by viewModel.selectedImage.collectAsState()
    val countdown by viewModel.countdown.collectAsState()
    val showCountdown by viewModel.showCountdown.collectAsState()
    val isLoadingDetail by viewModel.isLoadingDetail.collectAsState()
    val error by viewModel.error.collectAsState()

    // Runs when the page enters the composition and again whenever schoolCode changes.
    LaunchedEffect(schoolCode) {
        // The previous school's picture must not stay selected.
        viewModel.resetSelectedImage()
        viewModel.loadSchoolDetail(schoolCode)
        viewModel.loadSwiperData(schoolCode)
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        // The 16:9 box keeps its size while no image is selected, so the content below does not
        // jump.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16 / 9f)
        ) {
            // The area stays empty while selectedImage is null.
            selectedImage?.let {
                AsyncImage(
                    model = it,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            // The countdown, for example "3s", sits in the top-right corner over the image.
            if (showCountdown) {
                Text(
                    "${countdown}s",
                    color = Color.White,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(12.dp)
                )
            }
        }
        LazyRow(modifier = Modifier.padding(8.dp)) {
            // swiperData can be null before it loads; orEmpty shows an empty row in that case.
            // Tapping a thumbnail whose img is null selects nothing.
            items(swiperData.orEmpty(), key = { it.id }) { swiper ->
                AsyncImage(
                    model = swiper.img,
                    contentDescription = "轮播图",
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .size(width = 96.dp, height = 54.dp)
                        .clickable { swiper.img?.let(viewModel::selectImage) },
                    contentScale = ContentScale.Crop
                )
            }
        }
        if (isLoadingDetail) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp)) }
        // The code check hides a detail still held from the previously opened school until the new
        // one arrives.
        schoolDetail?.takeIf { it.schoolCode == schoolCode }?.let { SchoolInfoCard(it) }
    }
}
