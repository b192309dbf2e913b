package com.welrivo.xxp.ui.zsjh

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 定义单例对象，包含 Compose UI 组件的可组合函数实例。
 */
object ComposableSingletonsZSJHDetailScreen {

    /**
     * 加载状态项的可组合函数。
     */
    internal val loadingItem: @Composable (LazyItemScope.() -> Unit) = { LoadingState() }

    /**
     * 空状态项的可组合函数。
     */
    internal val emptyItem: @Composable (LazyItemScope.() -> Unit) = { EmptyState() }

    /**
     * “查看适合我的计划”按钮内容的可组合函数。
     */
    internal val viewMatchingPlanButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(text = "查看适合我的计划", style = MaterialTheme.typography.labelLarge)
    }

    /**
     * “重置筛选”按钮内容的可组合函数。
     */
    internal val resetFilterButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(text = "重置筛选", style = MaterialTheme.typography.labelLarge)
    }
}
