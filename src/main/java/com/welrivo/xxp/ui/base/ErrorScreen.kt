/*
 * Renders a full-screen error view that maps a NetworkStatus to a message and one button, which
 * calls onLogin for Unauthorized and onRetry for every other status.
 */
package com.welrivo.xxp.ui.base

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.unit.dp

import com.welrivo.xxp.network.base.NetworkStatus

@Composable
fun ErrorScreen(status: NetworkStatus, onRetry: () -> Unit = {}, onLogin: () -> Unit = {}) {
    // The when has no else, so a new NetworkStatus variant fails to compile until it gets a
    // message; Unknown appends its message, or nothing when that is null.
    val message = when (status) {
        NetworkStatus.Unauthorized -> "您尚未登录，请先登录"
        NetworkStatus.NoConnection -> "网络未连接，请检查网络"
        NetworkStatus.Timeout -> "请求超时，请重试"
        NetworkStatus.ServerError -> "服务器异常，请稍后再试"
        is NetworkStatus.Unknown -> "未知错误：${status.message.orEmpty()}"
    }
    // Computed once so the button's click handler and its label always agree.
    val isUnauthorized = status == NetworkStatus.Unauthorized

    // The padding keeps the centered column 32dp from each screen edge.
    Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            Text(message, style = MaterialTheme.typography.bodyLarge)
            Spacer(Modifier.height(16.dp))
            // Unauthorized users are sent to login instead of retrying
            Button(onClick = if (isUnauthorized) onLogin else onRetry) {
                Text(if (isUnauthorized) "前往登录" else "重试")
            }
        }
    }
}
