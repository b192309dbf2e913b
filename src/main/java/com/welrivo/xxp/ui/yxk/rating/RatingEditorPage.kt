/*
 * Lets the user rate a school on five aspects with one to five stars, attach images, and submit
 * through RatingEditorViewModel. Unlike the post editor, the star values and the selected images
 * live in the view model. Each StarRow writes directly into one of the view model's MutableState
 * fields, and image picks and removals go through setSelectedImages and removeSelectedImage.
 * submitRating therefore receives no scores or images as arguments, only the school id, user id,
 * device model and context. isSubmitting disables the button while a submit runs.
 */
package com.welrivo.xxp.ui.yxk.rating

import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.welrivo.xxp.viewmodel.yxk.rating.RatingEditorViewModel

/** 学校点评编辑页：五项星级评分 + 最多 9 张图片。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RatingEditorPage(
    navController: NavController,
    schoolId: Int,
    viewModel: RatingEditorViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val isSubmitting by viewModel.isSubmitting.collectAsState()
    // A missing "id" preference gives -1; the stored Long is narrowed to Int.
    val userId = remember { context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getLong("id", -1).toInt() }
    // Only the first nine URIs of a pick reach the view model. A cancelled pick gives an empty
    // list and leaves the current selection untouched.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) viewModel.setSelectedImages(uris.take(9))
    }
    Scaffold(topBar = {
        TopAppBar(
            title = ComposableSingletonsRatingEditorPage.titleText,
            navigationIcon = { IconButton(onClick = { navController.popBackStack() }, content = ComposableSingletonsRatingEditorPage.backIcon) }
        )
    }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each row is bound to one MutableState in the view model, so a tap changes the score
            // that submitRating will send without any further call from this page.
            StarRow("教学", viewModel.teachingRating)
            StarRow("住宿", viewModel.accommodationRating)
            StarRow("伙食", viewModel.diningRating)
            StarRow("环境", viewModel.environmentRating)
            StarRow("男女比例", viewModel.genderRatioRating)
            OutlinedButton(onClick = { picker.launch("image/*") }, content = ComposableSingletonsRatingEditorPage.pickImagesButtonContent)
            LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // The list is read straight from the view model, and each thumbnail gets a small
                // remove button in its top-end corner.
                items(viewModel.selectedImages) { uri ->
                    Box {
                        AsyncImage(uri, null, Modifier.size(80.dp), contentScale = ContentScale.Crop)
                        // Removal is by URI value, not by position.
                        IconButton(onClick = { viewModel.removeSelectedImage(uri) }, Modifier.align(Alignment.TopEnd).size(24.dp), content = ComposableSingletonsRatingEditorPage.closeIcon)
                    }
                }
            }
            // On success the page shows a toast and pops back; on error it only shows the message,
            // so the scores and images stay selected.
            Button(
                onClick = {
                    viewModel.submitRating(schoolId, userId, Build.MODEL, context, onSuccess = {
                        Toast.makeText(context, "点评发布成功", Toast.LENGTH_SHORT).show()
                        navController.popBackStack()
                    }, onError = { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() })
                },
                enabled = !isSubmitting,
                modifier = Modifier.fillMaxWidth()
            ) { Text(if (isSubmitting) "提交中…" else "发布点评") }
        }
    }
}

/**
 * Five star buttons; tapping star i sets the score to i, and stars 1 through the current score are
 * drawn filled. With a score of 3, stars 1–3 are filled and 4–5 are outlined. Tapping a star
 * always sets a value from 1 to 5, so a row cannot be cleared back to 0 here. If the initial value
 * is 0, all stars are outlined.
 */
@Composable
private fun StarRow(label: String, rating: MutableState<Int>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        (1..5).forEach { i ->
            IconButton(onClick = { rating.value = i }) {
                // Each star's content description is the label followed by its number, so screen
                // readers can tell the 25 buttons apart.
                Icon(if (i <= rating.value) Icons.Filled.Star else Icons.Filled.StarBorder, "$label${i}星")
            }
        }
    }
}
