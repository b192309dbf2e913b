/*
 * Shows a full-screen panorama viewer for a list of scenes and a start index passed in through the
 * launching Intent, and loads markers from the view model for whichever scene is showing. Clicking
 * a marker either jumps to another scene in the current list by matching its scene name, or asks
 * the view model for another school's scenes while a dimmed loading overlay is shown. When a new,
 * non-empty scene list arrives, it replaces the current list and viewing restarts at its first
 * scene. An error during such a switch closes the overlay and shows a toast. Jumps work by
 * changing a key, so the pager is recreated at the chosen index rather than scrolled.
 */
package com.welrivo.xxp.ui.yxk

import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrivo.xxp.network.yxk.VrImage
import com.welrivo.xxp.utils.RefreshRateUtil
import com.welrivo.xxp.viewmodel.xysj.XYSJViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class PanoramaActivity : Hilt_PanoramaActivity() {

    // XYSJViewModel 提供 getMarkers/markersState/clickMarker/loadSchoolVrImagesByCode/schoolVrImages/errorState
    private val vm: XYSJViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 沉浸式：透明状态栏 + 高刷新率
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // The window flags are set before setContent so the panorama draws behind a transparent
        // status bar from the first frame.
        window.statusBarColor = Color.Transparent.toArgb()
        RefreshRateUtil.setMaxRefreshRate(this)

        setContent {
            val markers by vm.markersState.collectAsState()
            val newImages by vm.schoolVrImages.collectAsState()
            val dynamicError by vm.errorState.collectAsState()

            // ---- 从 Intent 接收初始场景列表 + 起始索引 ----
            // PagerState 使用可重建机制：修改 pagerKey → 旧 Pager 销毁并重新创建
            var currentImages by remember {
                // If the extra is missing or is not an ArrayList, the list starts empty, and the
                // effects and index logic below then do nothing. Because it is remembered, later
                // assignments of a new school's scenes persist across recompositions.
                @Suppress("DEPRECATION", "UNCHECKED_CAST")
                mutableStateOf((intent.getSerializableExtra("vr_image_list") as? ArrayList<VrImage>) ?: emptyList())
            }
            // Clamps an out-of-range start index, so index 7 with five scenes becomes 4 and index
            // -2 becomes 0.
            var currentIndex by remember {
                // 空列表时 indices 为空区间，coerceIn 会抛异常
                mutableStateOf(
                    if (currentImages.isEmpty()) 0
                    else intent.getIntExtra("vr_image_index", 0).coerceIn(currentImages.indices)
                )
            }

            // Only used as the key around the pager, so each increment discards the old pager and
            // builds a new one that honours the current start index.
            var pagerKey by remember { mutableStateOf(0) }

            // ---- 页切换 + 切后端学校 + 加载中遮罩 ----
            var isSwitching by remember { mutableStateOf(false) }
            var switchingToName by remember { mutableStateOf<String?>(null) }

            // Callers pass an index only when the list is non-empty: either a match found by
            // indexOfFirst or 0 after the new list is checked, so the clamp range is never empty.
            fun rebuildPager(newIndex: Int = 0) {
                currentIndex = newIndex.coerceIn(currentImages.indices)
                pagerKey++
            }

            // Runs once on first composition to fetch markers for the starting scene; later scenes
            // get markers through onPageSelected.
            LaunchedEffect(Unit) {
                if (currentImages.isNotEmpty()) {
                    vm.getMarkers(currentImages[currentIndex].id)
                }
            }

            // 后端返回新学校场景列表 → 增量重建 Pager + 关闭遮罩
            LaunchedEffect(newImages) {
                // Empty emissions are ignored, so the overlay stays until real data or an error
                // arrives.
                if (newImages.isNotEmpty()) {
                    currentImages = newImages
                    rebuildPager(0)
                    vm.getMarkers(currentImages.first().id)
                    isSwitching = false
                    switchingToName = null
                }
            }
            // Errors are acted on only while a school switch is pending. Because the effect is
            // keyed on the error value, the same error emitted again does not show a second toast.
            LaunchedEffect(dynamicError) {
                if (dynamicError != null && isSwitching) {
                    isSwitching = false
                    switchingToName = null
                    Toast.makeText(this@PanoramaActivity, "切换失败：${dynamicError}", Toast.LENGTH_SHORT).show()
                }
            }

            // ---- 渲染 ----
            Box(modifier = Modifier.fillMaxSize()) {
                key(pagerKey) {
                    PanoramaViewPager(
                        images = currentImages,
                        startSceneIndex = currentIndex,
                        onPageSelected = { img -> vm.getMarkers(img.id) },
                        markers = markers,
                        onMarkerClick = { marker ->
                            marker.id?.let { vm.clickMarker(it) }
                            when {
                                // 同学校内场景切换：直接增量重建 Pager
                                !marker.linkScene.isNullOrBlank() -> {
                                    // Matches on sceneName, falling back to scene when that is
                                    // null; if no scene matches, the click changes nothing.
                                    val idx = currentImages.indexOfFirst {
                                        (it.sceneName ?: it.scene) == marker.linkScene
                                    }
                                    if (idx >= 0) rebuildPager(idx)
                                }
                                // 跨学校跳转：显示加载中遮罩并请求新学校场景
                                !marker.linkSchoolCode.isNullOrBlank() -> {
                                    // Reached only when linkScene is blank, so a scene link takes
                                    // precedence when a marker has both.
                                    isSwitching = true
                                    switchingToName = marker.name.ifBlank { "目标学校" }
                                    // The branch condition has already ruled out null here.
                                    vm.loadSchoolVrImagesByCode(marker.linkSchoolCode!!)
                                }
                            }
                        },
                    )
                }

                // Drawn after the pager inside the same Box, so it sits on top of it.
                if (isSwitching) {
                    LoadingOverlay(text = "正在前往 ${switchingToName ?: "目标学校"} …")
                }
            }
        }
    }
}

@Composable
private fun LoadingOverlay(text: String) {
    // Covers the screen with 35%-alpha black and centres a spinner with the message 16 dp below
    // it.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.35f)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            CircularProgressIndicator()
            Spacer(Modifier.height(16.dp))
            Text(text = text, color = Color.White, fontSize = 16.sp)
        }
    }
}
