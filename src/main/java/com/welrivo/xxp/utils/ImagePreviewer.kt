/*
 * Shows image URLs in a full-screen Dialog on a black background, with a HorizontalPager, a page
 * counter at the top and a save button at the bottom. The pager state owns the current page. The
 * counter and the button both read pagerState.currentPage, so they follow whichever page a swipe
 * settles on. Each page loads its URL through Coil's AsyncImage, and tapping an image or
 * dismissing the dialog both call onDismiss.
 */
package com.welrivo.xxp.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage

/**
 * Full-screen viewer for [images], opened at [initialIndex]; swipe between them, tap one to close.
 * "保存图片" hands the current image's URL to [onShare]; a failed load is reported through [showToast].
 */
@Composable
fun ImagePreviewer(
    images: List<String>,
    initialIndex: Int,
    onDismiss: () -> Unit,
    onShare: (String) -> Unit,
    showToast: (String) -> Unit
) {
    // initialPage applies only when the state is first remembered, so a later initialIndex does
    // not move the pager; the page count is read from images.size through the lambda.
    val pagerState = rememberPagerState(initialPage = initialIndex) { images.size }
    // usePlatformDefaultWidth = false lets the content span the full screen width instead of the
    // platform's narrower dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Box(Modifier.fillMaxSize().background(Color.Black)) {
            HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                AsyncImage(
                    model = images[page],
                    contentDescription = "预览图片",
                    modifier = Modifier.fillMaxSize().clickable { onDismiss() },
                    contentScale = ContentScale.Fit,
                    onError = { showToast("图片加载失败") }
                )
            }
            Text(
                text = "${pagerState.currentPage + 1} / ${images.size}",
                color = Color.White,
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 48.dp)
            )
            TextButton(
                onClick = { onShare(images[pagerState.currentPage]) },
                modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 48.dp)
            ) {
                Text("保存图片", color = Color.White)
            }
        }
    }
}
