/*
 * Collects the user center's fixed UI pieces as composable lambdas created once with the object:
 * icon-and-label contents for the edit and contact buttons, plain labels for close and cancel
 * buttons, the title and body of the contact dialog, and the avatar options heading. Lambdas with
 * a RowScope receiver fit button content slots; the rest fit plain slots such as a dialog's title
 * or text.
 */
package com.welrivo.xxp.ui.profile

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.HeadsetMic
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

// Shared composable content used by the user center screen's buttons and dialogs.
object ComposableSingletonsUser_center {
    /**
     * The 4.dp spacer separates icon from label inside the button's row;
     * contactServiceButtonContent repeats this layout.
     */
    internal val editInfoButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.Edit, contentDescription = "修改")
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = "修改信息")
    }

    internal val contactServiceButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Outlined.HeadsetMic, contentDescription = "客服")
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = "联系客服")
    }

    /**
     * closeButton and cancelButton hold text only, so they suit dialog action buttons without
     * icons.
     */
    internal val closeButton: @Composable RowScope.() -> Unit = {
        Text(text = "关闭")
    }

    /**
     * fillMaxWidth gives the title room to center in; wrapped to its own width, TextAlign.Center
     * would have no visible effect.
     */
    internal val contactServiceTitle: @Composable () -> Unit = {
        Text(text = "联系客服", modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
    }

    /**
     * Centering is set on the full-width column, so the QR image and the contact line share one
     * vertical axis.
     */
    internal val serviceQrContent: @Composable () -> Unit = {
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            // No placeholder or error image is given, so the 150.dp box stays blank while the
            // image loads or if loading fails.
            AsyncImage(model = "http://assets.example/app/wechat/wechat.png", contentDescription = "客服二维码", modifier = Modifier.size(150.dp))
            Spacer(modifier = Modifier.height(12.dp))
            // The fixed color does not follow the theme.
            Text(text = "电话：00000000000", color = Color(0xFF333333))
        }
    }

    internal val cancelButton: @Composable RowScope.() -> Unit = {
        Text(text = "取消")
    }

    /**
     * With no receiver this fits a title slot rather than a button's content.
     */
    internal val avatarOptionsText: @Composable () -> Unit = {
        Text(text = "头像选项")
    }
}
