/*
 * Holds fixed pieces of profile UI as stored composable lambdas: button labels for a
 * confirm-or-dismiss dialog, the title and message of the account cancellation prompt, and a row's
 * trailing arrow. Each value is built once when the object initializes and reused by every caller.
 */
package com.welrivo.xxp.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Shared composable content used by the profile screen's dialogs and rows.
object ComposableSingletonsProfileScreen {
    /**
     * The RowScope receiver matches a button's content slot, so this and dismissButtonText can be
     * handed straight to a dialog's confirm and dismiss buttons.
     */
    internal val confirmButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "确定")
    }

    internal val dismissButtonText: @Composable RowScope.() -> Unit = {
        Text(text = "点错了😭")
    }

    /**
     * This title and the message below take no receiver, so they fit a dialog's plain title and
     * text slots rather than button content.
     */
    internal val cancelAccountTitle: @Composable () -> Unit = {
        Text(text = "确认注销？")
    }

    internal val cancelAccountMessage: @Composable () -> Unit = {
        Text(text = "是否要注销并清除本地账号信息？")
    }

    /**
     * The auto-mirrored arrow flips to point left in right-to-left layouts.
     */
    internal val arrowIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "前往", modifier = Modifier.size(20.dp), tint = Color.Gray)
    }
}
