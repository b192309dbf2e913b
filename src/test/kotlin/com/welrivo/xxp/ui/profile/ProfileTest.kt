/*
 * Drives MainActivity under Robolectric against the stub backend to check the profile tab, log
 * out, the user center, avatar upload, profile editing and the token refresh rule. Each test reads
 * its results from the screen, from toasts, from the stub's hit counters and from the MyAppPrefs
 * store where the app keeps its session. Most tests create and log in a fresh account with
 * loggedIn, then open a screen with openProfile or launchAtRoute. The scenario is kept in a field
 * so that closeActivity can close it after the test. Hit counts are read before an action and
 * compared after it, so calls made by earlier tests do not affect the result.
 */
package com.welrivo.xxp.ui.profile

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonObject
import com.welrivo.xxp.MainActivity
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.ui.launchAtRoute
import com.welrivo.xxp.ui.launchMain
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The profile tab, log out, user center, avatar, edit profile, and the token
 * rule (an expired access token is refreshed once; a failed refresh logs out).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ProfileTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * This is a getter, so each use fetches the current test's application context rather than
     * keeping one from an earlier test.
     */
    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    /**
     * This is the store that holds the session keys (access_token, id, user_info), which the
     * log-out and refresh tests check.
     */
    private val prefs get() = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)

    /**
     * openProfile or a test sets this field; it stays null when a test launched nothing, and the
     * safe call in closeActivity allows for that.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    /** Each test's activity goes, so none of its screens runs on into the next test. */
    @After
    fun closeActivity() {
        // Closing here, even after a failed test, stops one test's pending network work or screens
        // from running on into the next.
        scenario?.close()
    }

    /** A new account, logged in as after the login screen. */
    private fun loggedIn(phone: String) {
        // Each test passes its own phone number, so the accounts never collide on the stub;
        // demo1234 is the password the account is created with.
        TestBackend.ready().addUser(phone, "demo1234")
        TestBackend.login(phone)
    }

    /**
     * Launches MainActivity and records the scenario for closeActivity, then taps the 我的 tab; the
     * caller must still wait for the tab's content to appear.
     */
    private fun openProfile(): ActivityScenario<MainActivity> =
        launchMain().also { scenario = it; compose.onNodeWithText("我的").performClick() }

    /**
     * Polls until some node shows exactly this text (not a substring) and fails after 10 s.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Waits for a condition that the app meets on the main thread (runs its queued work meanwhile). */
    private fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * A timeout is rethrown as an AssertionError that quotes the last toast, so a failure shows
     * what the app said instead of the expected text.
     */
    private fun waitForToast(text: String) =
        runCatching { waitFor { ShadowToast.getTextOfLatestToast() == text } }
            .getOrElse { throw AssertionError("no toast \"$text\", the last was \"${ShadowToast.getTextOfLatestToast()}\"") }

    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** The server's own record of the signed-in user (user/get_profile with the stored token). */
    private fun serverProfile(): JsonObject =
        VipTestSession.get("user/get_profile/" + prefs.getLong("id", -1), prefs.getString("access_token", "")!!).getAsJsonObject("data")

    @Test
    fun profileTabShowsTheUserAndLogOutClearsTheSession() {
        loggedIn("13900001201")
        // Counted before the flow, so the later check proves that this test made exactly one
        // logout call.
        val logouts = TestBackend.server.hits("user/logout")
        openProfile()
        waitForText("用户1201")
        compose.onNodeWithText("普通用户").assertExists()

        click("注销登录")
        compose.onNodeWithText("确认注销？").assertExists()
        // The session is cleared only after the dialog is confirmed; the guest header is the sign
        // that this has finished.
        compose.onNodeWithText("确定").performClick()
        waitForText("游客你好，登陆探索更多")
        compose.onNodeWithText("登录 / 注册").assertExists()
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast())
        assertEquals(logouts + 1, TestBackend.server.hits("user/logout"))
        // All three session keys must be removed, not merely emptied.
        assertFalse(prefs.contains("access_token"))
        assertFalse(prefs.contains("user_info"))
        assertFalse(prefs.contains("id"))
    }

    @Test
    fun loggedOutTheUserCenterSendsToLoginAndBackLeavesBoth() {
        // The stub is ready, but no user is logged in, so the app holds no session.
        TestBackend.ready()
        // Opening user_center without a session leads to the login screen, which is recognised by
        // its 手机号 field.
        scenario = launchAtRoute("user_center")
        waitForText("手机号")
        // One back press must leave both the login screen and the user center behind, so no 手机号
        // field remains.
        scenario!!.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
        compose.onNodeWithText("手机号").assertDoesNotExist()
    }

    @Test
    fun userCenterShowsTheServerProfile() {
        loggedIn("13900001401")
        openProfile()
        click("个人中心")
        // The phone number is shown masked, with its middle digits hidden.
        waitForText("139****1401")
        // The name and the masked address each appear twice on the user center.
        compose.onAllNodesWithText("用户1401").assertCountEquals(2)
        compose.onAllNodesWithText("127.0.0.***").assertCountEquals(2)
        compose.onNodeWithText("启用").assertExists()
        compose.onNodeWithText("普通用户").assertExists()
    }

    @Test
    fun anAvatarOver1MbIsRefusedAndASmallOneIsStored() {
        loggedIn("13900001501")
        // Granted up front, so picking an avatar does not stop at a permission request.
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Written one byte over 1,048,576 bytes (1024 × 1024 + 1), so it is the smallest file past
        // the 1MB limit; only its size matters, so the bytes are all zero.
        val big = File(context.cacheDir, "big.jpg").apply { writeBytes(ByteArray(1024 * 1024 + 1)) }
        // A real image, small enough to pass the size check and be uploaded.
        val small = File(context.cacheDir, "small.png").apply { writeBytes(TINY_PNG) }
        val main = openProfile()
        click("个人中心")
        waitForText("139****1501")

        // Taps the avatar and 修改头像, then answers the ACTION_GET_CONTENT request with a file URI,
        // as a picker would, and waits for Compose to settle.
        fun pick(file: File) {
            compose.onNodeWithContentDescription("User Avatar").performClick()
            compose.onNodeWithText("修改头像").performClick()
            main.onActivity { activity ->
                val request = shadowOf(activity).nextStartedActivityForResult
                assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
                // Replays the result for the same request intent, so it reaches the callback that
                // the app registered for the request.
                shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            }
            compose.waitForIdle()
        }

        val uploads = TestBackend.server.hits("user/upload_avatar")
        pick(big)
        // The size check comes before any upload: the toast appears and the upload count does not
        // change.
        assertEquals("头像大小不能超过 1MB", ShadowToast.getTextOfLatestToast())
        assertEquals(uploads, TestBackend.server.hits("user/upload_avatar"))

        val fetches = TestBackend.server.hits("user/get_profile")
        pick(small)
        waitForToast("头像上传成功")
        // the user center fetches the profile again, which now names the stored file
        waitFor { TestBackend.server.hits("user/get_profile") > fetches }
        val avatarUrl = serverProfile().get("avatar").asString
        // Downloads the file from the URL that the server now reports and compares it byte for
        // byte with the file that was picked.
        val stored = OkHttpClient().newCall(Request.Builder().url(avatarUrl).build()).execute().use { it.body!!.bytes() }
        assertArrayEquals(TINY_PNG, stored)
    }

    @Test
    fun anEditedProfileIsSavedOnTheServerAndShown() {
        loggedIn("13900001601")
        openProfile()
        click("个人中心")
        waitForText("编辑资料")
        click("编辑资料")
        waitForText("姓名")
        compose.onNodeWithText("姓名").performTextClearance()
        compose.onNodeWithText("姓名").performTextInput("小评同学")
        compose.onNodeWithText("邮箱").performTextInput("xiaoping@example.cn")
        compose.onNodeWithText("性别").performClick()
        compose.onNodeWithText("女").performClick()
        compose.onNodeWithText("省份").performClick()
        compose.onNodeWithText("广西壮族自治区").performScrollTo().performClick()
        compose.onNodeWithText("保存修改").performClick()

        waitForToast("更新成功")
        waitForText("小评同学")
        compose.onNodeWithText("xiaoping@example.cn").assertExists()
        val saved = serverProfile()
        assertEquals("小评同学", saved.get("name").asString)
        assertEquals("女", saved.get("sex").asString)
        assertEquals("广西壮族自治区", saved.get("region").asString)
        assertEquals("xiaoping@example.cn", saved.get("email").asString)
    }

    @Test
    fun anExpiredAccessTokenIsRefreshedOnceAndTheCallRepeated() {
        loggedIn("13900001701")
        val oldToken = prefs.getString("access_token", null)
        // The stub now rejects the current access token, so the user center's first authorised
        // call fails and causes a refresh.
        TestBackend.server.expireTokens()
        val refreshes = TestBackend.server.hits("user/refresh")
        openProfile()
        click("个人中心")
        waitForText("139****1701")
        // Exactly one refresh is allowed here: the new token serves the repeated call and any
        // calls after it.
        assertEquals(refreshes + 1, TestBackend.server.hits("user/refresh"))
        // The refreshed token was written back to prefs.
        assertNotEquals(oldToken, prefs.getString("access_token", null))
    }

    @Test
    fun aFailedRefreshLogsOut() {
        loggedIn("13900001702")
        TestBackend.server.expireTokens()
        // Only the next user/refresh call fails; any later refresh would succeed.
        TestBackend.server.failNext("user/refresh", 1)
        // the start's VIP check meets the expired token, and its refresh fails
        scenario = launchMain()
        // The app clears the session by itself, without any tap; waitFor idles the looper, so the
        // posted log-out can run.
        waitFor { !prefs.contains("access_token") }
        assertFalse(prefs.contains("id"))
        assertFalse(prefs.contains("user_info"))
        // The profile tab then shows the guest header, not a user.
        compose.onNodeWithText("我的").performClick()
        waitForText("游客你好，登陆探索更多")
    }

    /**
     * The image is decoded once and shared by the avatar test, both as the file that is picked and
     * as the bytes expected back from the server.
     */
    private companion object {
        /** A 1×1 PNG. */
        val TINY_PNG: ByteArray = java.util.Base64.getDecoder()
            .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")
    }
}
