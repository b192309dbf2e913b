/*
 * Shows either a single-pane school list or, on a tablet in any orientation other than portrait, a
 * three-pane layout with the list, the selected school's detail, and that school's circle feed. A
 * pick in the list goes into local state, the host callback and the shared view model's
 * schoolCode. A LaunchedEffect copies any non-blank view-model code back into local state, so an
 * earlier pick reappears on return. In the wide layout, back clears the selection before normal
 * back handling runs.
 */
package com.welrivo.xxp.ui.yxk

import android.content.Context
import android.content.res.Configuration
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.welrivo.xxp.ui.yxk.post.CirclePage
import com.welrivo.xxp.utils.isTablet
import com.welrivo.xxp.viewmodel.yxk.LastSchoolSelectionViewModel

@Composable
fun YXKMasterDetailScreen(
    navController: NavController,
    selectedSchoolCode: String?,
    onSchoolSelected: (String) -> Unit
) {
    val context = LocalContext.current
    // remember has no key, so the tablet check runs once, on first composition, and is reused
    // after that.
    val isTablet = remember { context.isTablet() }
    val configuration = LocalConfiguration.current
    // Any orientation other than portrait, including undefined, counts as not portrait and gives
    // tablets the three-pane layout.
    val isPortrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    val model: LastSchoolSelectionViewModel = hiltViewModel()

    val isCircleVisible = remember { mutableStateOf(false) }
    // This is seeded from the parameter only on first composition, because remember has no key.
    // Later changes to selectedSchoolCode are not copied in.
    val selectedSchoolCodeInternal = remember { mutableStateOf(selectedSchoolCode) }
    val schoolCode = model.schoolCode.value

    // Keyed on the value read above, so this runs on first composition and whenever the view
    // model's code changes. That includes the write made by the list callback, which makes
    // onSchoolSelected run again with the same code.
    LaunchedEffect(schoolCode) {
        if (!model.schoolCode.value.isNullOrBlank()) {
            val code = model.schoolCode.value!!
            selectedSchoolCodeInternal.value = code
            isCircleVisible.value = true
            onSchoolSelected(code)
        }
    }

    // The single-pane YXKScreen gets no onSchoolSelected callback, so a pick there leaves this
    // screen's local state unchanged.
    if (!isTablet || isPortrait) {
        // 单栏（手机 或 平板竖屏）
        YXKScreen(navController = navController)
    } else {
        // 三栏

        BackHandler(enabled = isCircleVisible.value || selectedSchoolCodeInternal.value != null) {
            // Clearing both values turns the handler's enabled condition false, so the next back
            // press falls through to the normal back dispatcher.
            isCircleVisible.value = false
            selectedSchoolCodeInternal.value = null
        }
        // The weights 1 : 1.2 : 1.2 split the width. For example, 1000dp gives about 294, 353 and
        // 353dp.
        Row(modifier = Modifier.fillMaxSize()) {
            Column(modifier = Modifier.weight(1f)) {
                YXKScreen(
                    navController = navController,
                    onSchoolSelected = { code ->
                        isCircleVisible.value = true
                        selectedSchoolCodeInternal.value = code
                        onSchoolSelected(code)
                        model.schoolCode.value = code
                    }
                )
            }
            Column(modifier = Modifier.weight(1.2f)) {
                // The detail pane and the circle pane both check the same nullable code, so
                // clearing it on back shows both placeholders at once.
                if (selectedSchoolCodeInternal.value != null)
                    YXKDetail(selectedSchoolCodeInternal.value!!)
                else
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("请选择一个院校", color = Color.Gray)
                    }
            }
            Column(modifier = Modifier.weight(1.2f)) {
                if (selectedSchoolCodeInternal.value == null) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("请选择一个院校", color = Color.Gray)
                    }
                } else {
                    // A change of isCircleVisible cross-fades between the circle page and the
                    // placeholder.
                    AnimatedContent(
                        targetState = isCircleVisible.value,
                        transitionSpec = {
                            fadeIn() togetherWith fadeOut()
                        }
                    ) { showCircle ->
                        if (showCircle) {
                            // Recreate the circle page whenever the selected school changes
                            key(selectedSchoolCodeInternal.value) {
                                // The post handler reads the Long user id stored under "id" in
                                // MyAppPrefs, falling back to -1, and narrows it to Int. For
                                // example, with no stored id, post 42 navigates to
                                // "postDetail/42/-1".
                                CirclePage(
                                    navController = navController,
                                    schoolCode = selectedSchoolCodeInternal.value!!,
                                    onPostClick = { postId ->
                                        val prefs = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
                                        val currentUserId = prefs.getLong("id", -1L).toInt()
                                        navController.navigate("postDetail/$postId/$currentUserId")
                                    }
                                )
                            }
                        } else {
                            Box(
                                modifier = Modifier.fillMaxSize(),
                                contentAlignment = Alignment.Center
                            ) {
                                Text("请选择一个院校", color = Color.Gray)
                            }
                        }
                    }
                }
            }
        }
    }
}
