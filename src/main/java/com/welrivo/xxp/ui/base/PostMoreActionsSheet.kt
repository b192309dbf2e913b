/*
 * Shows a bottom sheet of actions for one post and, separately, a dialog for choosing report
 * reasons. The caller owns `showSheet` and closes the sheet through `onDismiss`, while the report
 * dialog's visibility and the chosen reasons are local remembered state. The actions offered
 * depend on whether `post.user_id` equals `currentUserId`: other users' posts can be reported, and
 * the current user's own posts can be deleted through `onDelete`.
 */
package com.welrivo.xxp.ui.base

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrivo.xxp.network.post.Post

/**
 * `onDelete` receives the post's `post_id`, and every button in the sheet also calls `onDismiss`.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostMoreActionsSheet(
    post: Post,
    currentUserId: Int,
    showSheet: Boolean,
    onDismiss: () -> Unit,
    onDelete: (Int) -> Unit
) {
    // The context is captured here so the click lambdas below can show Toasts.
    val context = LocalContext.current
    // This flag lives outside the sheet's `if`, so the report dialog stays on screen after the
    // caller hides the sheet.
    val showReport = remember { mutableStateOf(false) }
    val reportReasons = listOf(
        "涉及政治隐喻，传播领导人不实信息",
        "暴力、血腥、政治等敏感内容",
        "色情、低俗内容",
        "小广告",
        "引战，带节奏",
        "辱骂他人，恶意攻击",
        "发表虚假信息，制造传播谣言",
        "违规翻墙工具",
        "发布商品信息与实际不符或存在欺诈行为",
        "流量卡推广",
        "网盘推广"
    )
    // Selections are remembered across recompositions, so they survive closing and reopening the
    // dialog for as long as this composable stays in composition.
    val selectedReasons = remember { mutableStateListOf<String>() }
    if (showSheet) {
        // Because `skipPartiallyExpanded` is true, the sheet opens straight to full height.
        ModalBottomSheet(
            onDismissRequest = onDismiss,
            sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ) {
            Column(
                Modifier.fillMaxWidth().padding(vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The report button appears only for posts the current user did not write; this is
                // the opposite of the delete condition below, so exactly one of the two is shown.
                if (post.user_id != currentUserId) {
                    // The sheet is dismissed first and then the dialog flag is set, so the dialog
                    // replaces the sheet instead of stacking on top of it.
                    TextButton(onClick = { onDismiss(); showReport.value = true }) { Text("举报") }
                    Divider()
                }
                TextButton(onClick = { Toast.makeText(context,"收藏成功",Toast.LENGTH_SHORT).show(); onDismiss() }) { Text("收藏") }
                Divider()
                if (post.user_id == currentUserId) {
                    // The post id is passed to the caller before the sheet is dismissed.
                    TextButton(onClick = { onDelete(post.post_id); onDismiss() }) { Text("删除") }
                    Divider()
                }
                TextButton(onClick = onDismiss) { Text("取消") }
                Spacer(Modifier.height(8.dp))
            }
        }
    }
    if (showReport.value) {
        AlertDialog(
            onDismissRequest = { showReport.value = false },
            confirmButton = {
                TextButton(onClick = {
                    Toast.makeText(context,"举报已收到，我们会尽快处理",Toast.LENGTH_SHORT).show()
                    showReport.value = false
                }) { Text("确认") }
            },
            dismissButton = { TextButton(onClick = { showReport.value = false }) { Text("取消") } },
            title = { Text("请选择举报理由", color = Color.Gray) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // One row is built per reason, in list order.
                    reportReasons.forEach { reason ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Tapping a row toggles its reason, and the `contains` check
                                    // keeps each reason in the list at most once.
                                    if (selectedReasons.contains(reason)) selectedReasons.remove(reason)
                                    else selectedReasons.add(reason)
                                },
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The checkbox and the row both write to the same list, so whichever
                            // one is tapped, the two stay in sync.
                            Checkbox(
                                checked = selectedReasons.contains(reason),
                                onCheckedChange = { checked ->
                                    if (checked) selectedReasons.add(reason)
                                    else selectedReasons.remove(reason)
                                }
                            )
                            Text(reason, fontSize = 14.sp)
                        }
                    }
                }
            }
        )
    }
}
