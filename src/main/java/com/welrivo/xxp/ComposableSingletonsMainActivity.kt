/*
 * Shared composable lambdas serve as navigation destination bodies and as slot content for buttons
 * and a title. Each destination lambda takes the AnimatedContentScope and NavBackStackEntry that a
 * navigation composable passes in. Where a screen needs input, the lambda reads string arguments
 * from the entry's arguments Bundle and then calls that screen. Because the lambdas are vals of an
 * object, each one is built once and the same instance is handed out every time it is referenced.
 */
package com.welrivo.xxp

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavBackStackEntry

import com.welrivo.xxp.ui.fsx.FSXScreen
import com.welrivo.xxp.ui.hpb.HPBScreen
import com.welrivo.xxp.ui.profile.orders.VipOrderDetailScreen
import com.welrivo.xxp.ui.yxk.YXKDetail
import com.welrivo.xxp.ui.zcwj.ZCWJScreen
import com.welrivo.xxp.ui.zsjh.ZSJHDetailScreen
import com.welrivo.xxp.ui.zyxq.InterestScreen
import com.welrivo.xxp.utils.WebViewScreen

object ComposableSingletonsMainActivity {

    val fsxScreen: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
        FSXScreen()
    }

    val hpbScreen: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
        HPBScreen()
    }

    /**
     * The screen is only called when a "schoolCode" argument is present; without it the lambda
     * emits nothing, so the destination stays blank.
     */
    val yxkDetailScreen: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, backStackEntry ->
        backStackEntry.arguments?.getString("schoolCode")?.let { schoolCode ->
            YXKDetail(schoolCode)
        }
    }

    val interestScreen: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
        InterestScreen()
    }


    val zcwjScreen: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, _ ->
        ZCWJScreen()
    }

    /**
     * Unlike yxkDetailScreen, a missing argument here becomes an empty string and the screen still
     * renders; note that schoolName is passed second, ahead of the year, matching the screen's
     * parameter order rather than the extraction order.
     */
    val zsjhDetailScreen: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, backStackEntry ->
        val schoolCode = backStackEntry.arguments?.getString("schoolCode") ?: ""      // 学校编码
        val enrollmentYear = backStackEntry.arguments?.getString("year") ?: ""       // 年份
        val province = backStackEntry.arguments?.getString("province") ?: ""         // 省份
        val schoolName = backStackEntry.arguments?.getString("schoolName") ?: ""     // 学校名称
        ZSJHDetailScreen(schoolCode, schoolName, enrollmentYear, province)
    }

    val vipOrderDetailScreen: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, backStackEntry ->
        // VIP订单详情界面
        VipOrderDetailScreen()
    }

    // 普通 webView 界面
    val webViewScreen: @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit = { _, backStackEntry ->
        // 通过路径参数获取 URL
        val encodedUrl = backStackEntry.arguments?.getString("url") ?: ""
        WebViewScreen(encodedUrl)
    }
    /**
     * A composable that draws nothing, usable wherever a content slot must be filled.
     */
    val emptyContent = @Composable {}
    /**
     * The RowScope receiver lets this be passed directly as a Button's content slot; the white
     * text is meant to sit on a filled button.
     */
    val agreeFullButtonLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "同意 - 完整模式",
            color = androidx.compose.ui.graphics.Color.White
        )
    }

    val notAgreeBasicButtonLabel: @Composable RowScope.() -> Unit = {
        Text("不同意 - 基础模式")
    }

    /**
     * Uses the theme's titleLarge style, with the weight forced to bold on top of it.
     */
    val thankYouTitle: @Composable () -> Unit = {
        Text(
            text = "感谢您的信任！",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold
        )
    }

}
