/*
 * Exercises the registration and password-reset forms through the real UI against the stub
 * backend. Each test opens the login screen from the profile tab and fills fields found by their
 * label text. Instead of a real message, it reads the SMS code the stub recorded through
 * lastSmsCode. Result dialogs are dismissed with 确定 before the test continues, and the scenario is
 * kept so the @After hook can close the activity. Every test uses its own phone numbers because
 * the stub server, and therefore its users, lasts for the whole run.
 */
package com.welrivo.xxp.auth

import android.content.Context
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welrivo.xxp.MainActivity
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.ui.openLoginFromProfile
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Registering with the SMS code, and resetting a forgotten password. */
@RunWith(RobolectricTestRunner::class)
class AccountFormsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    private var scenario: ActivityScenario<MainActivity>? = null

    /** Each test's activity goes, so none of its screens runs on into the next test. */
    @After
    fun closeActivity() {
        scenario?.close()
    }

    private fun openLogin() {
        scenario = compose.openLoginFromProfile()
    }

    /**
     * Polls for up to 10 s until at least one node has exactly this text. This covers answers that
     * arrive asynchronously from the stub.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Scrolls before clicking because the form can extend past the visible area.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    private fun type(label: String, value: String) = compose.onNodeWithText(label).performTextInput(value)

    private fun logIn(phone: String, password: String) {
        type("手机号", phone)
        type("密码", password)
        // onNode demands exactly one match, so the agreement checkbox is the only toggleable node
        // on the screen. Login stays disabled until it is ticked.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        click("登录")
    }

    @Test
    fun registerWithTheSentCodeThenLogIn() {
        val server = TestBackend.ready()
        openLogin()
        click("没有账号？点击注册")
        type("手机号", "13900001001")
        click("发送验证码")
        waitForText("验证码发送成功")
        type("密码", "newpass1")
        type("确认密码", "newpass1")
        // The code is read only after the send has succeeded, so the stub has already recorded one
        // for this phone.
        type("验证码", server.lastSmsCode("13900001001"))
        click("注册")

        waitForText("注册成功，跳转至登录")
        // A userId above zero shows that the stub now holds the new account.
        assertTrue(server.userId("13900001001") > 0)
        compose.onNodeWithText("确定").performClick()
        logIn("13900001001", "newpass1")
        // The profile shows 用户 followed by the last four digits of the phone: 13900001001 gives
        // 用户1001.
        waitForText("用户1001")
    }

    @Test
    fun mismatchedPasswordsAndAKnownPhoneAreRefused() {
        TestBackend.ready()
        openLogin()
        click("没有账号？点击注册")
        type("手机号", "13800000001")
        click("发送验证码")
        // The stub refuses to send a code to this already-registered number, yet the form still
        // checks the two passwords locally and reports the mismatch.
        waitForText("该手机号已注册，请直接登录")
        type("密码", "abcdef1")
        type("确认密码", "abcdef2")
        type("验证码", "123456")
        click("注册")
        compose.onNodeWithText("两次输入的密码不一致").assertExists()
    }

    @Test
    fun resetWithTheCodeReplacesThePassword() {
        val server = TestBackend.ready()
        server.addUser("13900001101", "oldpass1")
        openLogin()
        click("忘记密码")
        type("手机号", "13900001101")
        type("新密码", "newpass2")
        type("确认密码", "newpass2")
        click("发送验证码")
        waitForText("验证码已发送")
        // Confirming closes the send-result dialog before the code is typed.
        compose.onNodeWithText("确定").performClick()
        type("验证码", server.lastSmsCode("13900001101"))
        click("重置密码")
        waitForText("密码重置成功")
        compose.onNodeWithText("确定").performClick()

        // The old password must now fail, which shows the reset replaced it.
        logIn("13900001101", "oldpass1")
        waitForText("用户名或密码错误")
        compose.onNodeWithText("确定").performClick()
        // The phone number and the agreement tick remain from the first attempt, so only the
        // password is replaced before pressing 登录 again.
        compose.onNodeWithText("密码").performTextClearance()
        type("密码", "newpass2")
        click("登录")
        waitForText("用户1101")
    }

    @Test
    fun aWrongResetCodeIsRefused() {
        val server = TestBackend.ready()
        server.addUser("13900001102", "oldpass1")
        openLogin()
        click("忘记密码")
        type("手机号", "13900001102")
        type("新密码", "newpass2")
        type("确认密码", "newpass2")
        click("发送验证码")
        waitForText("验证码已发送")
        compose.onNodeWithText("确定").performClick()
        // Chooses a six-digit code that cannot equal the one sent: 000000, or 111111 when 000000
        // was the code sent.
        val wrong = if (server.lastSmsCode("13900001102") == "000000") "111111" else "000000"
        assertNotEquals(server.lastSmsCode("13900001102"), wrong)
        type("验证码", wrong)
        click("重置密码")
        waitForText("验证码错误")
        // Exactly one node carries the error message.
        assertEquals(1, compose.onAllNodesWithText("验证码错误").fetchSemanticsNodes().size)
    }
}
