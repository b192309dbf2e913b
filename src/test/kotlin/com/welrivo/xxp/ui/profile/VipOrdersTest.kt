/*
 * Creates VIP orders directly on the stub with postToStub and a logged-in user's token, then opens
 * the vip_orders route and switches between its status tabs. The tests check which orders each tab
 * lists, that a late reply for an earlier tab does not replace the current tab's list, and that
 * tapping an order opens its detail. The logged-out test checks that both the list and the detail
 * route refuse to work without a session.
 */
package com.welrivo.xxp.ui.profile

import android.os.Bundle
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.ui.launchAtRoute
import com.welrivo.xxp.ui.postToStub
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** My VIP orders: the list by status tab, the detail of one, and the login gate. */
@RunWith(RobolectricTestRunner::class)
class VipOrdersTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * substring = false means exact match; when true, any node containing the text counts.
     */
    private fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(5000) {
        compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * A tab label can appear in other places, so only clickable nodes count, and the first of them
     * is tapped.
     */
    private fun tab(text: String) = compose.onAllNodes(hasText(text) and hasClickAction()).onFirst().performClick()

    /**
     * Calls the stub's order-creation endpoint as the app would and returns the order's outTradeNo
     * from the reply's data.
     */
    private fun createOrder(token: String, userId: Long, plan: String): String =
        postToStub("pay/vip/create/alipay-app", mapOf("userId" to userId, "plan" to plan), token)
            .getAsJsonObject("data")["outTradeNo"].asString

    @Test
    fun ordersListByTabAndOneOpensItsDetail() {
        val server = TestBackend.ready()
        val token = VipTestSession.login("13900050201")
        val userId = server.userId("13900050201")
        val unpaid = createOrder(token, userId, "month")
        val paid = createOrder(token, userId, "year")
        // Only the yearly order is paid; the monthly one stays unpaid.
        server.markOrderPaid(paid)

        launchAtRoute("vip_orders")
        waitForText("订单号：$unpaid")
        compose.onNodeWithText("订单号：$paid").assertExists()

        // a tab chosen while the one before still loads shows its own orders, not the late answer
        val slowPaid = server.holdNext("pay/vip/orders")
        tab("已支付")
        tab("待支付")
        waitForText("订单号：$unpaid")
        slowPaid.countDown()
        // Gives the released reply real time to arrive on a background thread before the test
        // checks that it was ignored.
        Thread.sleep(500)
        compose.waitForIdle()
        compose.onNodeWithText("订单号：$paid").assertDoesNotExist()

        tab("已支付")
        // The paid list ends with its no-more marker, which shows that loading has finished before
        // the lists are compared.
        waitForText("没有更多订单了")
        compose.onNodeWithText("订单号：$paid").assertExists()
        compose.onNodeWithText("订单号：$unpaid").assertDoesNotExist()

        tab("已退款")
        // A tab with no orders shows the empty message, not a list.
        waitForText("暂无订单")

        tab("待支付")
        waitForText("订单号：$unpaid")
        compose.onNodeWithText("订单号：$paid").assertDoesNotExist()
        // The tap is on the order number line, which opens that order's detail.
        compose.onNodeWithText("订单号：$unpaid").performClick()

        waitForText("订单详情")
        compose.onNodeWithText("订单号：$unpaid").assertExists()
        compose.onNodeWithText("套餐：月度会员").assertExists()
        compose.onNodeWithText("金额：¥18.00").assertExists()
        compose.onNodeWithText("状态：待支付").assertExists()
        compose.onNodeWithText("支付渠道：ALIPAY").assertExists()
    }

    @Test
    fun loggedOutTheOrdersAndTheDetailAreRefused() {
        TestBackend.ready()
        launchAtRoute("vip_orders")
        waitForText("请先登录后查看订单")
        // The route is given as its pattern, with the argument in a bundle; even with an
        // outTradeNo, a logged-out detail screen shows 订单参数无效.
        launchAtRoute("vip_order_detail/{outTradeNo}", Bundle().apply { putString("outTradeNo", "VIP000") })
        waitForText("订单参数无效")
    }
}
