/*
 * Draws the last onboarding page: a centred question on a light green background, kept off the
 * system bars by padding taken from WindowUtils.
 */
package com.welrivo.xxp.ui.first_launch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp
import com.welrivo.xxp.utils.WindowUtils

@Composable
fun PageFour() {
    val context = LocalContext.current
    // Both heights are passed straight to padding, so these helpers must return Dp values.
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    val navigationBarHeight = WindowUtils.getNavigationBarHeightDp(context)
    // Padding comes before background, so the green fills only the area between the two bars, and
    // this page leaves the bar areas uncoloured.
    Box(
        Modifier
            .fillMaxSize()
            .padding(top = statusBarHeight)
            .padding(bottom = navigationBarHeight)
            .background(Color(0xFFE8F5E9)),
        contentAlignment = Alignment.Center
    ) {
        Text("准备好开始了吗？", fontSize = 24.sp)
    }
}
