/*
 * Keeps fixed text labels as composable lambdas held in one object, so every use gets the same
 * lambda instance. Row-scoped entries fit slots such as button content, and unscoped entries suit
 * receiver-free slots such as a title or placeholder.
 */
package com.welrivo.xxp.ui.yxk

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsYXKScreen {
    val retryLabel: @Composable() (RowScope.() -> Unit) =
        { Text("重试") }

    val loginButtonLabel: @Composable() (RowScope.() -> Unit) =
        { Text("去登录") }

    val vipLabel: @Composable() (RowScope.() -> Unit) =
        { Text("免费VIP") }

    val cancelLabel: @Composable() (RowScope.() -> Unit) =
        { Text("取消") }

    val libraryTitle: @Composable() (() -> Unit) =
        { Text("院校库") }

    val searchPlaceholder: @Composable() (() -> Unit) =
        { Text("搜索校名或院校代码") }

    /**
     * Scoped to a lazy list item, and the only label with a modifier, adding 16 dp padding on
     * every side.
     */
    val loadingItem: @Composable() (LazyItemScope.() -> Unit) =
        { Text("加载中...", modifier = Modifier.padding(16.dp)) }
}
