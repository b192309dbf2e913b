/*
 * Holds the fixed labels ZYKScreen passes to its buttons, title and search placeholder. Lambdas
 * with a RowScope receiver fit Button and TextButton slots. The two without a receiver fill the
 * TopAppBar title and the text field placeholder.
 */
package com.welrivo.xxp.ui.zyk

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Lambdas that capture nothing, each created once and shared, so every caller passes the same
 * instance.
 */
object ComposableSingletonsZYKScreen {
    internal val goLoginButton: @Composable RowScope.() -> Unit = {
        Text("去登录")
    }
    internal val retryButton: @Composable RowScope.() -> Unit = { Text("重试") }

    /**
     * knowTextButton closes the major detail dialog, and knowTextButtonStyled closes the error
     * dialog shown over a loaded list.
     */
    internal val knowTextButton: @Composable RowScope.() -> Unit = { Text("知道啦") }

    /**
     * Same text as knowTextButton, but styled bodyLarge from the current theme.
     */
    internal val knowTextButtonStyled: @Composable RowScope.() -> Unit = {
        Text("知道啦", style = MaterialTheme.typography.bodyLarge)
    }
    internal val majorLibraryTitle: @Composable () -> Unit = { Text("专业库") }
    internal val searchHint: @Composable () -> Unit = { Text("搜索专业名称或代码") }
  
    internal val resetTextButton: @Composable RowScope.() -> Unit = { Text("重置") }
    internal val queryButton: @Composable RowScope.() -> Unit = { Text("查询") }
}
