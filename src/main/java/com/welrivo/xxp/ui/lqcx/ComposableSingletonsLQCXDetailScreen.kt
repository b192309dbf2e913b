/*
 * Holds two reusable button bodies for the admission query detail screen, each an icon, a 4 dp gap
 * and a matching label. They are typed as RowScope lambdas so they can be passed as the content
 * slot of a Material button, which lays its content out in a Row.
 */
package com.welrivo.xxp.ui.lqcx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 录取查询详情页中按钮的内容（图标 + 文字）。
 */
@Suppress("ktlint:standard:backing-property-naming")
object ComposableSingletonsLQCXDetailScreen {
    @JvmField
    val openButtonContent: @Composable() RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.OpenInBrowser,
            contentDescription = "打开",
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text("打开")
    }

    /**
     * The icon's contentDescription repeats the label beside it, so a screen reader announces the
     * same words as the visible text.
     */
    @JvmField
    val systemBrowserButtonContent: @Composable() RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Public,
            contentDescription = "系统浏览器",
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text("系统浏览器")
    }
}
