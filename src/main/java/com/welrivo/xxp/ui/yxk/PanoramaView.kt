package com.welrivo.xxp.ui.yxk

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.graphics.drawable.toBitmap
import coil.imageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.welrivo.xxp.network.yxk.VrImage
import com.welrivo.xxp.network.yxk.VrMarker
import kotlin.math.roundToInt

/**
 * 全景场景翻页器：每页一个 PanoramaGLSurfaceView，当前页叠加标记点按钮。
 * Swiping between pages is off: a drag on the panorama turns the view, and scenes change through
 * markers (the caller rebuilds the pager at the target index). The page shown first, and every page
 * shown later, is reported through onPageSelected.
 */
@Composable
fun PanoramaViewPager(
    images: List<VrImage>,
    startSceneIndex: Int,
    onPageSelected: (VrImage) -> Unit,
    markers: List<VrMarker>,
    onMarkerClick: (VrMarker) -> Unit,
) {
    if (images.isEmpty()) return
    val pagerState = rememberPagerState(initialPage = startSceneIndex) { images.size }
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }.collect { onPageSelected(images[it]) }
    }
    HorizontalPager(
        state = pagerState,
        userScrollEnabled = false,
        key = { images[it].id },
        modifier = Modifier.fillMaxSize()
    ) { page ->
        val image = images[page]
        // The markers belong to one scene; until the new scene's markers arrive none are shown.
        PanoramaScene(image, markers.filter { it.vrImgId == image.id }, onMarkerClick)
    }
}

@Composable
private fun PanoramaScene(image: VrImage, markers: List<VrMarker>, onMarkerClick: (VrMarker) -> Unit) {
    val context = LocalContext.current
    var bitmap by remember { mutableStateOf<Bitmap?>(null) }
    var failed by remember { mutableStateOf(false) }
    var attempt by remember { mutableIntStateOf(0) }
    var positions by remember { mutableStateOf<List<MarkerScreenPos>>(emptyList()) }

    LaunchedEffect(image.url, attempt) {
        failed = false
        // Software bitmap for GLUtils.texImage2D, at most 4096x2048 (a common GL texture limit).
        val request = ImageRequest.Builder(context)
            .data(image.url)
            .size(4096, 2048)
            .allowHardware(false)
            .build()
        val result = context.imageLoader.execute(request)
        if (result is SuccessResult) bitmap = result.drawable.toBitmap() else failed = true
    }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        AndroidView(
            factory = { PanoramaGLSurfaceView(it).apply { setOnMarkerPositions { list -> positions = list } } },
            update = { view ->
                bitmap?.let { view.setBitmap(it) }
                view.setMarkers(markers)
            },
            modifier = Modifier.fillMaxSize()
        )

        // Positions are in the surface's pixels; the surface fills this box. Each label is centred on
        // its point.
        positions.filter { it.visible && it.marker in markers }.forEach { pos ->
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .layout { measurable, constraints ->
                        val label = measurable.measure(constraints)
                        layout(label.width, label.height) {
                            label.place(pos.x.roundToInt() - label.width / 2, pos.y.roundToInt() - label.height / 2)
                        }
                    }
                    .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(12.dp))
                    .clickable { onMarkerClick(pos.marker) }
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            ) {
                Text(text = "📍 ${pos.marker.name}", color = Color.White)
            }
        }

        when {
            failed -> Column(Modifier.align(Alignment.Center), horizontalAlignment = Alignment.CenterHorizontally) {
                Text("全景图加载失败", color = Color.White)
                Spacer(Modifier.height(12.dp))
                Button(onClick = { attempt++ }, content = ComposableSingletonsPanoramaView.retryLabel)
            }
            bitmap == null -> CircularProgressIndicator(Modifier.align(Alignment.Center))
        }
    }
}
