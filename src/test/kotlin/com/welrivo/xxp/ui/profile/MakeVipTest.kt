/*
 * Covers buying VIP through the purchase activity: the agreement checkbox and the login gate, an
 * Alipay order, and a WeChat Pay order. Orders are created through the stub backend, and their
 * state is read back with the test session's token from the pay-status endpoint. Without the
 * payment apps under Robolectric, an order stays PREPAY until the test marks it paid on the
 * server. The WeChat result is delivered by launching the pay entry activity with extras built the
 * way the WeChat SDK reads them.
 */
package com.welrivo.xxp.ui.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.channel.a.a as WxChecksum
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Buying VIP: the agreement and login gates, an Alipay order that stays unpaid until the server marks it paid, WeChat Pay. */
@RunWith(RobolectricTestRunner::class)
class MakeVipTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Scrolls first because the control may be below the visible area.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /**
     * The agreement checkbox is assumed to be the only toggleable node.
     */
    private fun tickAgreement() = compose.onNode(isToggleable()).performScrollTo().performClick()

    /** Waits for the order line and returns the order number the screen shows. */
    private fun shownOrderNo(): String {
        compose.waitUntil(5000) { compose.onAllNodes(hasText("订单号：", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // single() fails if more than one order line is shown.
        val node = compose.onAllNodes(hasText("订单号：", substring = true)).fetchSemanticsNodes().single()
        return node.config[androidx.compose.ui.semantics.SemanticsProperties.Text].first().text.removePrefix("订单号：")
    }

    private fun waitForText(text: String) =
        compose.waitUntil(5000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Queries the order as the logged-in user.
     */
    private fun serverStatus(token: String, orderNo: String): JsonObject =
        VipTestSession.get("pay/vip/status?outTradeNo=$orderNo", token).getAsJsonObject("data")

    @Test
    fun agreementAndLoginAreCheckedBeforeAnyOrder() {
        val server = TestBackend.ready()
        val before = server.hits("pay/vip/create/alipay-app")
        ActivityScenario.launch(MakeVipActivity::class.java)
        click("立即开通")
        compose.onNodeWithText("请先勾选会员协议").assertExists()
        tickAgreement()
        click("立即开通")
        compose.onNodeWithText("登录状态无效，请重新登录").assertExists()
        // Neither gate sent an order request to the server.
        assertEquals(before, server.hits("pay/vip/create/alipay-app"))
    }

    @Test
    fun alipayOrderStaysUnpaidUntilTheServerMarksItPaid() {
        val server = TestBackend.ready()
        val token = VipTestSession.login("13900050001")
        ActivityScenario.launch(MakeVipActivity::class.java)
        click("季度会员")
        click("支付宝")
        tickAgreement()
        click("立即开通")
        val orderNo = shownOrderNo()
        val status = serverStatus(token, orderNo)
        assertEquals("PREPAY", status["status"].asString)
        assertEquals("quarter", status["planCode"].asString)
        // The quarter plan is 4500 fen, which is 45.00 yuan.
        assertEquals(4500, status["amountFen"].asInt)

        // without the Alipay app nothing pays: the server still answers unpaid
        click("查询支付结果")
        // Querying while the order is unpaid shows the pending message.
        waitForText("支付结果确认中，请稍后点击“查询支付结果”再次确认")
        compose.onNodeWithText("支付成功，会员状态已同步").assertDoesNotExist()
        assertEquals("PREPAY", serverStatus(token, orderNo)["status"].asString)

        // Once the stub marks the order paid, the next query succeeds.
        server.markOrderPaid(orderNo)
        click("查询支付结果")
        waitForText("支付成功，会员状态已同步")
    }

    @Test
    fun wechatOrderIsCreatedAndItsResultComesBackThroughTheEntryActivity() {
        TestBackend.ready()
        val token = VipTestSession.login("13900050002")
        ActivityScenario.launch(MakeVipActivity::class.java)
        click("微信支付")
        tickAgreement()
        click("立即开通")
        val orderNo = shownOrderNo()
        assertEquals("PREPAY", serverStatus(token, orderNo)["status"].asString)
        // No WeChat app is installed, so the app shows this toast, yet the order already exists on
        // the server.
        compose.waitUntil(5000) { ShadowToast.getTextOfLatestToast() == "未检测到微信，请先安装微信" }

        // WeChat hands its result to <package>.wxapi.WXPayEntryActivity
        val content = "weixin://pay"
        // A user-cancel PayResp is written into a bundle for the entry activity to read.
        val extras = Bundle().also { PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }.toBundle(it) }
        // The extras imitate a message from the WeChat package.
        val intent = Intent(ApplicationProvider.getApplicationContext<Context>(), WXPayEntryActivity::class.java)
            .putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 1)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WxChecksum.a(content, 1, "com.tencent.mm"))
        ActivityScenario.launch<WXPayEntryActivity>(intent)
        // The cancel result arrives as this message on the entry activity.
        waitForText("你已取消微信支付")
    }
}
