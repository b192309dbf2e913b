/*
 * Renders the VIP order list: it collects the view model's UI state and shows a title, a row of
 * status chips, and then one of three bodies, which are a full-screen spinner, an empty or error
 * message, or a paged LazyColumn of order cards. Paging is driven by a LaunchedEffect that watches
 * the list's scroll position and calls loadMore near the end. The loading and finished flags both
 * gate that call and choose the footer. Each card formats its own fields through the view model's
 * formatTime and amountYuan and navigates to the detail route on tap.
 */
package com.welrivo.xxp.ui.profile.orders

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.welrivo.xxp.network.pay.order.VipOrderItemResp
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.viewmodel.profile.VipOrdersViewModel

/**
 * VIP 订单列表
 *
 * - 上方状态 Tab：点击切换订单状态
 * - 分页：使用 listState 监听到底部 -> viewModel.loadMore()
 */
@Composable
fun VipOrdersScreen(
    navController: NavController,
    model: VipOrdersViewModel = hiltViewModel(),
) {
    val state by model.uiState.collectAsState()
    val listState = rememberLazyListState()
    val context = LocalContext.current
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)

    // 监听 loading/finished 状态变化，重新启动监听
    // 这样当数据加载完成后，可以重新触发滚动监听
    LaunchedEffect(listState, state.loading, state.finished) {
        // The effect restarts whenever loading or finished changes, so the collect block always
        // reads the current flags rather than the ones captured at launch. The restarted
        // snapshotFlow also re-emits the current position, which lets another load fire if the
        // user is still at the bottom when the previous page arrives.
        snapshotFlow {
            val layoutInfo = listState.layoutInfo
            // Falls back to -1 when no item is visible yet.
            val last = layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            // totalItemsCount also counts the footer item appended after the orders, so 20 orders
            // give a total of 21.
            val total = layoutInfo.totalItemsCount
            last to total
        }.collect { (last, total) ->
            if (state.loading || state.finished || total <= 0) return@collect
            // 提前2个item触发加载更多
            if (last >= total - 2) {
                // With 20 orders and a total of 21, loading starts once index 19 (the last order
                // card) or index 20 (the footer) is visible.
                model.loadMore()
            }
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .padding(top = statusBarHeight)
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
    ) {
        Text(
            text = "我的订单",
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 12.dp),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )

        // 状态 Tab
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A chip only passes its key to onTapTab, and the index from forEachIndexed is
            // ignored.
            VipOrdersViewModel.STATUS_TABS.forEachIndexed { _, tab ->
                AssistChip(
                    onClick = { model.onTapTab(tab.key) },
                    label = { Text(tab.text) }
                )
            }
        }

        Spacer(Modifier.height(10.dp))

        // The full-screen spinner is only for a load with no orders yet. Once orders exist,
        // further loads show the footer spinner instead, so the list stays on screen.
        if (state.loading && state.list.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator()
                Spacer(Modifier.height(12.dp))
                Text("订单加载中…")
            }
        } else {
            // An error message from the view model takes the empty slot, and the default text
            // shows only when errorText is blank.
            if (state.empty) {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(state.errorText.ifBlank { "暂无订单" })
                }
            } else {
                // 稳定 key：outTradeNo
                LazyColumn(
                    state = listState,
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Lazy list keys must be distinct, so each outTradeNo may appear only once in
                    // state.list. The key keeps each card's remembered state tied to its order as
                    // pages are appended.
                    items(
                        state.list,
                        key = { it.outTradeNo }
                    ) { item ->
                        VipOrderItemCard(
                            resp = item,
                            formatTime = model::formatTime,
                            amountYuan = model::amountYuan,
                            onClick = {
                                navController.navigate("vip_order_detail/${item.outTradeNo}")
                            }
                        )
                    }

                    // This trailing item is the extra entry counted in totalItemsCount by the
                    // paging check above.
                    item {
                        Spacer(Modifier.height(8.dp))
                        // 底部加载提示
                        when {
                            // loading is tested first, so if both flags are set the spinner wins.
                            // With neither flag set, only the spacer is drawn.
                            state.loading -> Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.Top
                            ) {
                                CircularProgressIndicator()
                            }
                            state.finished -> Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.Top
                            ) { Text("没有更多订单了", color = Color.Gray) }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun VipOrderItemCard(
    resp: VipOrderItemResp,
    formatTime: (Long?) -> String,
    amountYuan: (Int?) -> String,
    onClick: () -> Unit
) {
    // The title falls back from plan name to plan code to a fixed label, so a card always has one.
    val title = resp.planName ?: resp.planCode ?: "VIP订单"
    // The server's display text is used when present, otherwise the raw status code.
    val statusText = resp.statusText ?: resp.status

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow)
    ) {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                // The colour is chosen from the raw status code, not the display text. Codes other
                // than the four listed use the theme's onSurfaceVariant.
                val color = when (resp.status) {
                    "PAID" -> Color(0xFF2E7D32)
                    "PREPAY" -> Color(0xFFF57C00)
                    "CLOSED" -> Color.Gray
                    "REFUND" -> Color(0xFFD32F2F)
                    else -> MaterialTheme.colorScheme.onSurfaceVariant
                }
                Text(statusText, color = color)
            }

            Spacer(Modifier.height(8.dp))
            HorizontalDivider()
            Spacer(Modifier.height(8.dp))

            Text("订单号：${resp.outTradeNo}")
            Spacer(Modifier.height(4.dp))
            // amountFen is handed to amountYuan, and its result is shown after the currency sign.
            Text("金额：¥${amountYuan(resp.amountFen)}")
            Spacer(Modifier.height(4.dp))
            // The creation row is always shown, even when formatTime returns blank for it.
            Text("创建时间：${formatTime(resp.createdAt)}")

            // The paid row and its spacer are added only when formatTime returns non-blank text
            // for paidAt.
            formatTime(resp.paidAt).takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(4.dp))
                Text("支付时间：$it")
            }

            // The same rule applies to closedAt.
            formatTime(resp.closedAt).takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(4.dp))
                Text("关闭时间：$it")
            }
        }
    }
}
