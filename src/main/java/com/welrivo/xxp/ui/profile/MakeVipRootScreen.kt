/*
 * Runs the VIP purchase screen: the user picks a plan, a payment method and the agreement box, all
 * held in MakeVipViewModel, and the button asks it to create an order for the chosen method. An
 * Alipay order string or WeChat pay parameters then appear in uiState, and the effects below take
 * each one once, clear it and start the matching payment call. Alipay's result returns from the
 * awaited pay call, while WeChat's arrives on WechatPayEventBus and goes to
 * MakeVipPayResultHandler.
 */
package com.welrivo.xxp.ui.profile

import android.app.Activity
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrivo.xxp.network.pay.PayMethod
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.utils.pay.alipay.AlipayManager
import com.welrivo.xxp.utils.pay.vipplan.VipPlanUi
import com.welrivo.xxp.utils.pay.wechatpay.WechatPayEventBus
import com.welrivo.xxp.utils.pay.wechatpay.WechatPayManager
import com.welrivo.xxp.viewmodel.profile.MakeVipViewModel
import kotlinx.coroutines.launch

/**
 * 开通 VIP：选择套餐、支付方式，勾选会员协议后创建订单并调起支付宝 / 微信支付
 */
@Composable
fun MakeVipRootScreen(viewModel: MakeVipViewModel = hiltViewModel()) {
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsState()
    val scope = rememberCoroutineScope()
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    // 套餐编码与服务端一致
    val plans = remember {
        // remember keeps one list for this composition; selection matches plan.code against
        // state.selectedPlanCode, so codes must be unique.
        listOf(
            VipPlanUi("month", "月度会员", 1800, "30天", "解锁全部会员功能"),
            VipPlanUi("quarter", "季度会员", 4500, "90天", "覆盖一个完整的填报季"),
            VipPlanUi("year", "年度会员", 12800, "365天", "全年畅享，更划算")
        )
    }

    // orderStr 只用一次：取出后立即清空，再调起支付宝
    LaunchedEffect(state.orderStr) {
        // Clearing the value before paying means a recomposition cannot start a second payment for
        // the same order; the null produced by the clear ends the next run of the effect at once.
        val orderStr = state.orderStr ?: return@LaunchedEffect
        viewModel.consumeOrderStr()
        scope.launch {
            // The pay call is awaited, so onAlipayResult gets its status and memo only after the
            // Alipay flow returns.
            val result = AlipayManager(context as Activity).pay(orderStr)
            viewModel.onAlipayResult(result.resultStatus, result.memo)
        }
    }

    // 微信支付参数同样只用一次；结果由 WXPayEntryActivity 经 WechatPayEventBus 送回
    LaunchedEffect(state.wechatPayParams) {
        // As with Alipay, the params are cleared before the call; nothing is awaited here because
        // the outcome arrives later on the event bus.
        val params = state.wechatPayParams ?: return@LaunchedEffect
        viewModel.consumeWechatPayParams()
        WechatPayManager(context).pay(params)
    }

    // Keyed on the view model, this collector lives while the screen stays composed and is
    // cancelled when it leaves, so results emitted after that are not handled here.
    LaunchedEffect(viewModel) {
        val handler = MakeVipPayResultHandler(viewModel)
        WechatPayEventBus.events.collect { handler(it) }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = statusBarHeight)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("开通VIP", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)

        // Tapping a card selects its plan; only the selected card gets the 2.dp border.
        plans.forEach { plan ->
            val selected = plan.code == state.selectedPlanCode
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { viewModel.selectPlan(plan.code) },
                shape = RoundedCornerShape(12.dp),
                border = if (selected) BorderStroke(2.dp, Color(0xFFFFB300)) else null
            ) {
                Column(Modifier.padding(16.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween
                    ) {
                        Text(plan.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                        // Prices are held in fen and shown in yuan with two decimals: 12800 / 100f
                        // gives 128.0, printed as ¥128.00.
                        Text("¥" + String.format("%.2f", plan.priceFen / 100f), color = Color(0xFFF57C00))
                    }
                    Text("${plan.durationText} · ${plan.desc}", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
                }
            }
        }

        Text("支付方式", style = MaterialTheme.typography.titleMedium)
        // Both the row and its radio button call selectPayMethod, so a tap anywhere on the line
        // selects that method.
        listOf(PayMethod.ALIPAY to "支付宝", PayMethod.WECHAT to "微信支付").forEach { (method, label) ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { viewModel.selectPayMethod(method) },
                verticalAlignment = Alignment.CenterVertically
            ) {
                RadioButton(selected = state.payMethod == method, onClick = { viewModel.selectPayMethod(method) })
                Text(label)
            }
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = state.agreed, onCheckedChange = { viewModel.setAgreed(it) })
            Text("我已阅读并同意《会员服务协议》", style = MaterialTheme.typography.bodySmall)
        }

        state.errorMessage?.let { Text(it, color = Color(0xFFD32F2F)) }
        state.tipMessage?.let { Text(it, color = Color(0xFF2E7D32)) }

        // clearMessage runs first so an old error or tip is not left beside the new attempt; any
        // method other than ALIPAY creates a WeChat order, and the button stays disabled while an
        // order is created or payment is polled.
        Button(
            onClick = {
                viewModel.clearMessage()
                if (state.payMethod == PayMethod.ALIPAY) viewModel.createAlipayOrder() else viewModel.createWechatOrder()
            },
            enabled = !state.isLoading && !state.isPolling,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFB300))
        ) {
            Text(if (state.isLoading) "正在创建订单…" else "立即开通")
        }

        // 有订单后可手动查询支付结果
        state.orderNo?.let { orderNo ->
            Text("订单号：$orderNo", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
            // Disabled during polling so it cannot be pressed while an automatic check is under
            // way.
            OutlinedButton(
                onClick = { viewModel.checkPayStatusManually() },
                enabled = !state.isPolling,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("查询支付结果")
            }
        }
    }
}
