@file:Suppress(
    "MagicNumber",
    "MatchingDeclarationName",
)

package com.welrivo.xxp.ui.dev

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Shared composable lambdas of the cache manager screen
internal object ComposableSingletonsCacheManagerActivity {
    /**
     * Title text. 0xFF448AFF is ARGB with full alpha, so this blue is opaque. It matches the clear
     * label below, so the two read as one header.
     */
    internal val `lambda$538323929`: @Composable () -> Unit = {
        Text(
            text = "本地缓存管理（MyAppPrefs）",
            color = Color(0xFF448AFF)
        )
    }

    /**
     * The RowScope receiver lets this label fill a Row-based slot, such as button content. Being
     * an object member, one lambda instance is reused across recompositions.
     */
    internal val `lambda$_1147156405`: @Composable RowScope.() -> Unit = {
        Text(
            text = "清空",
            color = Color(0xFF448AFF)
        )
    }

    internal val `lambda$2002369012`: @Composable () -> Unit = {
        Text(
            text = "搜索 key / value"
        )
    }

    internal val `lambda$1643281741`: @Composable RowScope.() -> Unit = {
        Text(
            text = "返回开发者工具",
            color = Color.White
        )
    }

    internal val `lambda$_1993246357`: @Composable RowScope.() -> Unit = {
        Text(
            text = "复制"
        )
    }

    internal val `lambda$_2111321516`: @Composable RowScope.() -> Unit = {
        Text(
            text = "复制(美化)"
        )
    }

    internal val `lambda$_1867784653`: @Composable RowScope.() -> Unit = {
        Text(
            text = "删除"
        )
    }

    internal val `lambda$_263072563`: @Composable RowScope.() -> Unit = {
        Text(
            text = "关闭"
        )
    }

    internal val `lambda$_635854138`: @Composable RowScope.() -> Unit = {
        Text(
            text = "删除"
        )
    }

    internal val `lambda$_1728489340`: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消"
        )
    }

    internal val `lambda$1932862047`: @Composable () -> Unit = {
        Text(
            text = "确认删除？"
        )
    }

    internal val `lambda$_1606145145`: @Composable RowScope.() -> Unit = {
        Text(
            text = "清空"
        )
    }

    internal val `lambda$1596186949`: @Composable RowScope.() -> Unit = {
        Text(
            text = "取消"
        )
    }

    internal val `lambda$962571040`: @Composable () -> Unit = {
        Text(
            text = "确认清空？"
        )
    }

    /**
     * This warning spells out that clearing MyAppPrefs also signs the user out and drops drafts.
     * Keep it accurate if that scope changes.
     */
    internal val `lambda$_1731230209`: @Composable () -> Unit = {
        Text(
            text = "将清空 MyAppPrefs 全部缓存（等同退出登录 + 清草稿等）"
        )
    }
}
