/*
 * Holds fixed icons, a school search placeholder and a button label as composable lambdas built
 * once; the three without a receiver fit any plain composable slot.
 */
package com.welrivo.xxp.ui.xysj

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * These lambdas capture nothing, so one shared instance serves every recomposition.
 */
internal object ComposableSingletonsXYSJScreen {
    /**
     * Both icons pass a null contentDescription, so accessibility services treat them as
     * decorative.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = null)
    }

    val searchPlaceholder: @Composable () -> Unit = {
        Text("搜索学校名称/代码")
    }

    val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Search, contentDescription = null)
    }

    /**
     * The RowScope receiver means this fits only row-scoped slots, such as a button's content.
     */
    val freeVipButtonText: @Composable RowScope.() -> Unit = {
        Text("获取免费VIP")
    }
}
