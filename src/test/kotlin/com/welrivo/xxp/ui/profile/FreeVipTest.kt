/*
 * Checks free VIP granted through rewarded ads, using a test ad SDK whose static flag decides
 * whether ads are reported as finished. Each test records the privacy agreement and starts the
 * SDK, then launches the activity and idles the main looper so the ad callback runs. The grant is
 * checked on the stub server through its VIP-expiry endpoint and through the call counter for the
 * add-VIP path. A finished ad only leads to a grant when a session exists. Without one, the
 * activity shows a failure toast and finishes without calling the server.
 */
package com.welrivo.xxp.ui.profile

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.google.gson.Gson
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.network.reponse.UserProfileResponse
import com.welrivo.xxp.onUserAgreedPrivacy
import com.welrivo.xxp.ui.postToStub
import com.welrivo.xxp.utils.AppPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Free VIP after reward ads: no ad means no VIP; a finished ad makes the server grant it. */
@RunWith(RobolectricTestRunner::class)
class FreeVipTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    /**
     * The flag is static, so it is reset after every test to keep finished ads from leaking into
     * the next one.
     */
    @After
    fun noAds() {
        TTAdSdk.deliverFinishedAds = false
    }

    /** The user agreed to the privacy policy, so the ad SDK starts. */
    private fun agreed() {
        // The agreement is recorded before the SDK is started.
        AppPrefs.markAgreed(context)
        onUserAgreedPrivacy(context)
    }

    /**
     * Asks the stub with the user's token; the user counts as VIP exactly when the answer says not
     * expired.
     */
    private fun isVip(token: String, phone: String): Boolean =
        !postToStub("user/check_vip_expiration", mapOf("userId" to TestBackend.server.userId(phone)), token)
            .getAsJsonObject("data")["expired"].asBoolean

    @Test
    fun withoutAnAdNoVipIsGranted() {
        val server = TestBackend.ready()
        // Logged in, but the ad never finishes.
        val token = VipTestSession.login("13900050101")
        agreed()
        val before = server.hits("user/add_vip")
        ActivityScenario.launch(FreeVipActivity::class.java).use { scenario ->
            shadowOf(Looper.getMainLooper()).idle()
            compose.onNodeWithText("观看广告可免费领取 VIP 如一直黑屏请退出重进").assertExists()
            // With no finished ad the activity stays open on its notice.
            scenario.onActivity { assertFalse(it.isFinishing) }
        }
        // The add-VIP endpoint was never called.
        assertEquals(before, server.hits("user/add_vip"))
        assertFalse(isVip(token, "13900050101"))
    }

    @Test
    fun aFinishedAdWithoutLoginIsRefused() {
        val server = TestBackend.ready()
        agreed()
        // A finished ad is delivered, but no user is logged in.
        TTAdSdk.deliverFinishedAds = true
        val before = server.hits("user/add_vip")
        ActivityScenario.launch(FreeVipActivity::class.java).onActivity { activity ->
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("发放失败: 用户信息为空", ShadowToast.getTextOfLatestToast())
            // The failure ends the activity.
            assertTrue(activity.isFinishing)
        }
        assertEquals(before, server.hits("user/add_vip"))
    }

    @Test
    fun aFinishedAdMakesTheServerGrantVip() {
        TestBackend.ready()
        val token = VipTestSession.login("13900050102")
        agreed()
        TTAdSdk.deliverFinishedAds = true
        ActivityScenario.launch(FreeVipActivity::class.java)
        // Idles the looper on each poll until the success toast shows.
        compose.waitUntil(5000) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowToast.getTextOfLatestToast() == "VIP 发放成功"
        }
        assertTrue(isVip(token, "13900050102"))
        // The cached user profile in prefs is updated to VIP as well.
        val stored = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getString("user_info", null)
        assertEquals("YES", Gson().fromJson(stored, UserProfileResponse::class.java).vip)
    }
}
