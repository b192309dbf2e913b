/*
 * Supplies the labels of the developer tools screen, from the password prompt to the tool
 * shortcuts and the exit action. Each is a lambda created once and shared across recompositions.
 * Every button label here is white except the back label, which is gray.
 */
@file:Suppress(
    "MagicNumber",
)

package com.welrivo.xxp.ui.dev

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Shared composable lambdas of the developer tools screen
internal object ComposableSingletonsDeveloperToolsActivity {
    /**
     * Takes no RowScope receiver, so it fits a text field's label slot rather than a button.
     */
    internal val passwordLabel: @Composable () -> Unit = {
        Text(
            text = "请输入密码"
        )
    }

    internal val verifyButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "验证",
            color = Color.White
        )
    }

    internal val backButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "返回",
            color = Color.Gray
        )
    }

    internal val networkDiagnosisButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "🌐 网络诊断",
            color = Color.White
        )
    }

    internal val networkSpeedButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "🚀 网络测速",
            color = Color.White
        )
    }

    internal val cacheManagerButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "🧹 本地缓存管理",
            color = Color.White
        )
    }

    internal val exitButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "退出开发者工具",
            color = Color.White
        )
    }
}
