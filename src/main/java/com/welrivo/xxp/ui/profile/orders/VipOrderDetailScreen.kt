/*
 * Shows one VIP order's details by reading the view model's detail, loading and error flows and
 * picking a single branch on each pass. Loading takes priority and shows a spinner. Otherwise a
 * non-blank error shows a heading and the message. Otherwise the detail record is laid out as
 * labeled rows in a card, with the amount and times formatted by the view model.
 */
package com.welrivo.xxp.ui.profile.orders

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.viewmodel.profile.VipOrderDetailViewModel

@Composable
fun VipOrderDetailScreen(model: VipOrderDetailViewModel = hiltViewModel()) {
    // collectAsState subscribes to each flow, so every new emission recomposes the screen and may
    // switch which branch is drawn.
    val detail by model.detail.collectAsState()
    val loading by model.loading.collectAsState()
    val error by model.error.collectAsState()
    val context = LocalContext.current
    // This raw pixel-to-dp height is added as extra top padding in the loading and detail layouts,
    // but not in the error layout.
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)

    if (loading) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = statusBarHeight),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start
        ) { CircularProgressIndicator() }
        // Returning here means the error and detail branches are never reached while loading is
        // true, even if an error is already set.
        return
    }
    // Whitespace-only text counts as no error, so the detail branch is used instead.
    if (error.isNotBlank()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .padding(16.dp),
            verticalArrangement = Arrangement.Top
        ) {
            Text(text = "我的订单", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
            Spacer(Modifier.height(16.dp))
            Text(error)
        }
        return
    }

    // If the screen is not loading, has no error and the detail is still null, nothing is drawn.
    val resp = detail ?: return
    Card(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .padding(16.dp)
            .padding(top = statusBarHeight)
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.Top) {
            // 标题
            Text(
                text = "订单详情",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall
            )
            Spacer(Modifier.height(16.dp))
            HorizontalDivider()
            Spacer(Modifier.height(16.dp))

            Text(text = "订单号：" + resp.outTradeNo)
            Spacer(Modifier.height(8.dp))
            // Shows planName, falls back to planCode, and shows an empty string if both are null.
            Text(text = "套餐：" + (resp.planName ?: resp.planCode ?: ""))
            Spacer(Modifier.height(8.dp))
            // The fen amount is converted to yuan text by the view model before the currency
            // prefix is added.
            Text(text = "金额：¥" + model.amountYuan(resp.amountFen))
            Spacer(Modifier.height(8.dp))
            // Shows the readable status text when present, otherwise the raw status value.
            Text(text = "状态：" + (resp.statusText ?: resp.status))
            Spacer(Modifier.height(8.dp))
            Text(text = "支付渠道：" + (resp.payChannel ?: ""))
            Spacer(Modifier.height(8.dp))
            Text(text = "支付场景：" + (resp.payScene ?: ""))
            Spacer(Modifier.height(8.dp))
            Text(text = "创建时间：" + model.formatTime(resp.createdAt))
            val paidAt = model.formatTime(resp.paidAt)
            // Each spacer sits inside its if, so an omitted row leaves no extra gap behind.
            if (paidAt.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(text = "支付时间：" + paidAt)
            }
            val closedAt = model.formatTime(resp.closedAt)
            if (closedAt.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(text = "关闭时间：" + closedAt)
            }
            // A null or blank transaction id drops the whole row.
            if (!resp.wxTransactionId.isNullOrBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(text = "微信交易单号：" + resp.wxTransactionId)
            }
        }
    }
}
