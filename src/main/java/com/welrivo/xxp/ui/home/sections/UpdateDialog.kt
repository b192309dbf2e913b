/*
 * Shows the new-version dialog and lets the caller drive it through downloadProgress: at 0 it
 * offers update and postpone buttons, from 1 to 99 it shows a progress bar and no buttons, and at
 * 100 it offers install. forceUpdate blocks every dismissal path that comes from the dialog
 * itself. A remembered timestamp throttles the confirm button across recompositions.
 */
package com.welrivo.xxp.ui.home.sections

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun UpdateDialog(
    versionName: String,
    updateMessage: String,
    forceUpdate: Boolean,
    downloadProgress: Int,
    downloadSpeed: Int,
    onUpdate: () -> Unit,
    onDismiss: () -> Unit
) {
    // A fixed accent color, not taken from the theme, shared by the confirm fill, the outlined
    // border and text, and the progress bar.
    val primaryColor = Color(0xFF448AFF)

    // ✅ 防抖时间戳
    var lastClickTime by remember { mutableStateOf(0L) }

    // When forceUpdate is true, back presses and taps outside the dialog are ignored, so the
    // dialog stays up until the caller stops showing it.
    AlertDialog(
        onDismissRequest = { if (!forceUpdate) onDismiss() },

        // ✅ 按钮防抖逻辑在这里
        confirmButton = {
            if (downloadProgress == 0 || downloadProgress == 100) {
                // The confirm button appears only at exactly 0 or 100. A value outside 0..100,
                // such as -1, shows no button and no progress bar.
                Button(
                    onClick = {
                        val now = System.currentTimeMillis()
                        if (now - lastClickTime > 2000) {   // 2 秒防抖（可改）
                            // lastClickTime starts at 0, so the first click always passes. After a
                            // click at time t, a click at t+1500 ms is dropped and one at t+2500
                            // ms goes through.
                            lastClickTime = now
                            // The same callback serves both starting the download and installing
                            // it, so the caller must tell the two apart by its own progress value.
                            onUpdate()
                        }
                    },
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primaryColor)
                ) {
                    // A value of 100 gives the install label, and any other value that reaches
                    // here, which can only be 0, gives the update-now label.
                    Text(
                        if (downloadProgress == 100) "安装更新" else "立即更新",
                        color = Color.White,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            }
        },
        dismissButton = if (!forceUpdate && downloadProgress == 0) {
            {
                // This button is offered only before a non-forced download starts. Once progress
                // moves past 0, a non-forced dialog can still be closed through onDismissRequest.
                OutlinedButton(
                    onClick = onDismiss,
                    shape = RoundedCornerShape(8.dp),
                    border = BorderStroke(1.dp, primaryColor),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = primaryColor)
                ) {
                    Text("稍后再说")
                }
            }
        } else null,
        title = {
            Text(
                text = "发现新版本",
                style = MaterialTheme.typography.titleMedium.copy(
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold
                )
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(
                    "版本号：$versionName",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                )

                Spacer(Modifier.height(12.dp))

                Text(
                    "更新内容：",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.Medium
                    )
                )
                Text(
                    updateMessage,
                    modifier = Modifier.padding(top = 4.dp),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        lineHeight = 20.sp
                    )
                )

                // This gap is always added, even when no progress block follows it.
                Spacer(Modifier.height(20.dp))

                // The bar shows only while a download is in progress. The boundary values 0 and
                // 100 show the buttons instead.
                if (downloadProgress in 1..99) {
                    Column(
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.Start,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // The percentage is turned into the 0..1 fraction the indicator expects,
                        // so 42 becomes 0.42.
                        LinearProgressIndicator(
                            progress = downloadProgress / 100f,
                            color = primaryColor,
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(4.dp))
                        )
                        // The speed is printed exactly as passed, with no unit conversion, so the
                        // caller must supply it already in KB/s.
                        Text(
                            "下载进度：$downloadProgress%   ($downloadSpeed KB/s)",
                            style = MaterialTheme.typography.bodySmall.copy(
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        )
                    }
                }
            }
        },
        shape = RoundedCornerShape(16.dp),
        containerColor = MaterialTheme.colorScheme.surface
    )
}
