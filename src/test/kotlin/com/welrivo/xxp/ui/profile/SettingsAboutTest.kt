/*
 * Opens the settings, about and privacy_policy routes directly with launchAtRoute against the stub
 * and checks what they show and what they write. The settings test checks that the ad and privacy
 * switches reach the ad SDK configuration that App.instance.buildConfig builds. It also checks the
 * vip_disable_ads preference, which the screen switches back off for a non-VIP user and lets a VIP
 * user turn on. Switches are found by their position among the toggleable nodes, so adding a
 * switch or changing their order changes which switch each index reaches.
 */
package com.welrivo.xxp.ui.profile

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.core.app.ApplicationProvider
import com.welrivo.xxp.App
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.ui.launchAtRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Settings (ad and privacy switches, the VIP-only "no ads at start"), About and the agreement page. */
@RunWith(RobolectricTestRunner::class)
class SettingsAboutTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val prefs get() = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)

    /** The switches in screen order: Android ID, personal ads, programmatic ads, no ads at start. */
    private fun switch(index: Int) = compose.onAllNodes(isToggleable())[index]

    /**
     * Waits up to 5 s for a node whose text matches exactly.
     */
    private fun waitForText(text: String) = compose.waitUntil(5000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun adAndPrivacySwitchesAreWhatTheAdSdkIsToldAndNoAdsStaysLockedForNonVip() {
        TestBackend.ready()
        VipTestSession.login("13900050301")
        // Stored as if it had been set earlier, to check that the screen turns it back off for a
        // user who is not VIP.
        prefs.edit().putBoolean("vip_disable_ads", true).commit()
        launchAtRoute("settings")
        waitForText("仅限VIP用户可用")
        // Waits for the app to write false; reading with a default of true means that a removed
        // key would not pass.
        compose.waitUntil(5000) { !prefs.getBoolean("vip_disable_ads", true) }
        // the personal-ads explanation wraps onto its two lines instead of being cut off on one
        val layouts = mutableListOf<TextLayoutResult>()
        // useUnmergedTree reaches the Text node itself, whose text layout result carries the
        // softWrap setting.
        compose.onNodeWithText("关闭个性化广告不会减少广告数量，但可能会看到与您兴趣无关的内容", useUnmergedTree = true)
            .performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layouts) }
        // (Robolectric has no CJK glyph widths, so the wrap itself cannot be measured here)
        assertTrue(layouts.single().layoutInput.softWrap)
        // The VIP-only switch stays disabled and off for this user.
        switch(3).assertIsNotEnabled().assertIsOff()

        // Each switch is tapped once from its starting state before the configuration is read.
        switch(0).performClick()
        switch(1).performClick()
        switch(2).performClick()
        // Builds the ad SDK configuration afresh after the taps, so it reflects the switches as
        // they now stand.
        val controller = App.instance.buildConfig(context).customController
        // After the taps, Android ID use is off, personal ads are limited and programmatic
        // recommendation is off.
        assertFalse(controller.isCanUseAndroidId())
        assertTrue(controller.mediationPrivacyConfig.isLimitPersonalAds())
        assertFalse(controller.mediationPrivacyConfig.isProgrammaticRecommend())
    }

    @Test
    fun vipUserCanTurnOffAdsAtStart() {
        val server = TestBackend.ready()
        // The also block adds the account before makeVip is called, so the VIP status is granted
        // to an account that exists.
        server.makeVip("13900050302".also { server.addUser(it, "demo1234") }, 30)
        VipTestSession.login("13900050302")
        launchAtRoute("settings")
        waitForText("启动时不显示广告")
        // The lock label goes away only after the VIP check has answered; until then the switch
        // may still be disabled.
        compose.waitUntil(5000) { compose.onAllNodes(hasText("仅限VIP用户可用")).fetchSemanticsNodes().isEmpty() }
        switch(3).assertIsEnabled().performClick().assertIsOn()
        // The switch writes its choice straight to prefs.
        assertTrue(prefs.getBoolean("vip_disable_ads", false))
    }

    @Test
    fun aboutShowsTheVersionAndThePolicyPageShowsTheAgreement() {
        TestBackend.ready()
        launchAtRoute("about")
        // Shows the version name, with the version code in brackets.
        compose.onNodeWithText("版本：1.6.5 (65)").assertExists()

        val policy = launchAtRoute("privacy_policy")
        compose.waitForIdle()
        policy.onActivity { activity ->
            fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            // The agreement is loaded as HTML data with a base URL, which the shadow records, so
            // its content can be checked without any rendering.
            val page = shadowOf(find(activity.window.decorView)!!).lastLoadDataWithBaseURL
            assertTrue(page.data.contains("<h1>用户协议</h1>"))
            assertEquals("text/html", page.mimeType)
        }
    }
}
