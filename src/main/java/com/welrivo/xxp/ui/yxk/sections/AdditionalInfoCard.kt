/*
 * Each QQ or WeChat entry becomes a ContactRow whose copy action uses the same field the row
 * displays. Copying places that text in the clipboard as a plain-text clip and confirms with a
 * toast.
 */
package com.welrivo.xxp.ui.yxk.sections

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.welrivo.xxp.network.schoolDetial.SchoolQQ
import com.welrivo.xxp.network.schoolDetial.SchoolWechat

/**
 * The school's QQ groups and WeChat accounts, each with a button that copies its number or account
 * name. Nothing is shown when both lists are empty.
 */
@Composable
fun AdditionalInfoCard(qqList: List<SchoolQQ>, wechatList: List<SchoolWechat>) {
    // Returns before composing anything, so an empty pair of lists leaves no card or spacing
    // behind.
    if (qqList.isEmpty() && wechatList.isEmpty()) return
    val context = LocalContext.current

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("QQ / 微信", style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary)
            // A null label or number is shown as empty; label null with number "123" reads "QQ :
            // 123". A null number is copied as an empty string.
            qqList.forEach { qq ->
                ContactRow(
                    text = "QQ ${qq.label ?: ""}: ${qq.groupNumber ?: ""}",
                    onCopy = { copy(context, qq.groupNumber ?: "") },
                    copyLabel = ComposableSingletonsAdditionalInfoCard.firstCopyButtonLabel
                )
            }
            // WeChat rows follow the same pattern, with accountName as both the shown value and
            // the copied text.
            wechatList.forEach { wechat ->
                ContactRow(
                    text = "${wechat.wechatType} ${wechat.label ?: ""}: ${wechat.accountName ?: ""}",
                    onCopy = { copy(context, wechat.accountName ?: "") },
                    copyLabel = ComposableSingletonsAdditionalInfoCard.secondCopyButtonLabel
                )
            }
        }
    }
}

/**
 * The text takes all width left by the button through weight(1f), which keeps the copy button at
 * the row's end.
 */
@Composable
private fun ContactRow(
    text: String,
    onCopy: () -> Unit,
    copyLabel: @Composable RowScope.() -> Unit
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(text, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        TextButton(onClick = onCopy, content = copyLabel)
    }
}

/**
 * Replaces whatever the primary clip held. The confirmation toast is shown even when the copied
 * text is empty.
 */
private fun copy(context: Context, text: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("学校联系方式", text))
    Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
}
