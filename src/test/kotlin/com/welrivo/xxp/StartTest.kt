/*
 * Covers what happens between launch and the home screen. This includes SplashActivity's routing
 * on first and later launches, MainActivity's reaction to a missing launch_status, and the privacy
 * consent dialog's agree, decline and view-policy paths. Each test first calls TestBackend.ready
 * to set the first_launch and permission_dialog_shown flags. It then either builds SplashActivity
 * and reads the intent its shadow recorded, or launches MainActivity directly. Assertions look at
 * both the Compose tree, found by visible text, and the values left in the preference files.
 */
package com.welrivo.xxp

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welrivo.xxp.ui.first_launch.OnboardingActivity
import com.welrivo.xxp.utils.AppPrefs
import com.welrivo.xxp.utils.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Start and first-run onboarding, and the privacy dialog. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter rather than a stored value, so each access asks for the application context of the
     * test that is currently running.
     */
    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    /**
     * extra defaults to VALID, the status SplashActivity passes on. null leaves the extra out
     * entirely, which is the case the restart-error test needs.
     */
    private fun launchMain(extra: String? = "VALID"): ActivityScenario<MainActivity> =
        ActivityScenario.launch(Intent(context, MainActivity::class.java).apply { extra?.let { putExtra("launch_status", it) } })

    @Test
    fun firstLaunchGoesThroughOnboardingToMain() {
        TestBackend.ready(firstLaunch = true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // With first_launch set to true, the splash sends the user to onboarding instead of
        // MainActivity.
        assertEquals(OnboardingActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)

        ActivityScenario.launch(OnboardingActivity::class.java).onActivity { activity ->
            compose.onNodeWithText("跳过").performClick()
            // Skipping onboarding must hand on launch_status VALID itself, because MainActivity
            // without that extra shows the restart error.
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(MainActivity::class.java.name, next.component?.className)
            assertEquals("VALID", next.getStringExtra("launch_status"))
        }
        // the first launch is recorded, so the next start skips onboarding
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val main = shadowOf(again).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertEquals("VALID", main.getStringExtra("launch_status"))
    }

    @Test
    fun laterLaunchShowsMainWithBottomBar() {
        TestBackend.ready()
        launchMain()
        compose.onNodeWithText("首页").assertExists()
    }

    @Test
    fun mainWithoutLaunchStatusShowsErrorAndRestartsSplash() {
        TestBackend.ready()
        // Without launch_status, MainActivity offers a restart button. Pressing it starts
        // SplashActivity and finishes this activity.
        launchMain(extra = null).onActivity { activity ->
            compose.onNodeWithText("重新启动").performClick()
            assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun agreeingStoresConsentAndTheDialogStaysAway() {
        // consentShown = false writes permission_dialog_shown as false, so MainActivity opens with
        // the consent dialog on top.
        TestBackend.ready(consentShown = false)
        // use closes this scenario before the second launch, so the later checks run against a
        // fresh MainActivity that reads the stored consent.
        launchMain().use {
            compose.onNodeWithText("感谢您的信任！").assertExists()
            compose.onNodeWithText("同意 - 完整模式").performClick()
            compose.onNodeWithText("感谢您的信任！").assertDoesNotExist()
        }
        assertTrue(AppPrefs.hasAgreed(context))
        assertTrue(PreferenceUtils.isPermissionDialogShown(context))
        // Agreeing also switches App.sdkInitStatus to true.
        assertEquals(true, App.sdkInitStatus.value)
        launchMain()
        compose.onNodeWithText("首页").assertExists()
        compose.onNodeWithText("感谢您的信任！").assertDoesNotExist()
    }

    @Test
    fun decliningStoresRejection() {
        TestBackend.ready(consentShown = false)
        launchMain()
        // Declining still counts as a choice. hasAgreed stays false, while hasMadePrivacyChoice
        // and the dialog-shown flag both become true.
        compose.onNodeWithText("不同意 - 基础模式").performClick()
        compose.onNodeWithText("感谢您的信任！").assertDoesNotExist()
        assertFalse(AppPrefs.hasAgreed(context))
        assertTrue(AppPrefs.hasMadePrivacyChoice(context))
        assertTrue(PreferenceUtils.isPermissionDialogShown(context))
    }

    @Test
    fun viewingThePolicyAndComingBackShowsTheDialogAgain() {
        TestBackend.ready(consentShown = false)
        launchMain().onActivity { activity ->
            compose.onNodeWithText("查看《用户协议与隐私政策》").performClick()
            compose.onNodeWithText("感谢您的信任！").assertDoesNotExist()
            // Back leaves the policy page. Because permission_dialog_shown was never written as
            // true, the dialog appears again.
            activity.onBackPressedDispatcher.onBackPressed()
        }
        compose.onNodeWithText("感谢您的信任！").assertExists()
        assertFalse(PreferenceUtils.isPermissionDialogShown(context))
    }
}
