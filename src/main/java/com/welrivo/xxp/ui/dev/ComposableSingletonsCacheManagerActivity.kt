/*
 * Holds the fixed text pieces of the cache manager screen as composable lambdas. Each one is
 * created once, when the object is first accessed, so every caller shares the same instance
 * instead of building a new lambda on each recomposition. Slots typed RowScope.() -> Unit fit the
 * content parameter of Material3 buttons. Plain () -> Unit slots fit titles, labels and dialog
 * text.
 */
@file:Suppress(
    "MagicNumber",
)

package com.welrivo.xxp.ui.dev

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Shared composable lambdas of the cache manager screen
internal object ComposableSingletonsCacheManagerActivity {
    /**
     * 0xFF448AFF is an ARGB literal with full alpha, and the clear-all button label uses the same
     * colour.
     */
    internal val title: @Composable () -> Unit = {
        Text(
            text = "本地缓存管理（MyAppPrefs）",
            color = Color(0xFF448AFF)
        )
    }

    internal val clearAllButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "清空",
            color = Color(0xFF448AFF)
        )
    }

    internal val searchLabel: @Composable () -> Unit = {
        Text(
            text = "搜索 key / value"
        )
    }

    internal val backToDeveloperToolsButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "返回开发者工具",
            color = Color.White
        )
    }

    internal val copyButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "复制"
        )
    }

    internal val copyPrettyButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "复制(美化)"
        )
    }

    internal val deleteButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "删除"
        )
    }

    internal val closeButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "关闭"
        )
    }

    /**
     * Shows the same text as deleteButton but is a separate value, so this dialog label can change
     * without touching the item action.
     */
    internal val confirmDeleteButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "删除"
        )
    }

    internal val cancelDeleteButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消"
        )
    }

    internal val confirmDeleteTitle: @Composable () -> Unit = {
        Text(
            text = "确认删除？"
        )
    }

    internal val confirmClearAllButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "清空"
        )
    }

    internal val cancelClearAllButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消"
        )
    }

    internal val confirmClearAllTitle: @Composable () -> Unit = {
        Text(
            text = "确认清空？"
        )
    }

    /**
     * Body text for the clear-all confirmation, stating that the whole MyAppPrefs store is wiped.
     */
    internal val clearAllWarning: @Composable () -> Unit = {
        Text(
            text = "将清空 MyAppPrefs 全部缓存（等同退出登录 + 清草稿等）"
        )
    }
}
