/*
 * Tests password login and one-click login, through the Compose screen and through LoginViewModel
 * directly, against the stub backend. JVerificationInterface.setTestPhoneNumber decides whether a
 * SIM number is reported. It is cleared before and after every test and set only where one-click
 * login is wanted. After a successful login, the tests check what was written to MyAppPrefs (id,
 * Bearer token, user_info) and which caches were removed. The login button's enabled state and the
 * view model's own input checks are covered separately, the latter without any UI.
 */
package com.welrivo.xxp.auth

import android.Manifest
import android.app.Application
import android.content.Context
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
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
import cn.jiguang.verifysdk.api.JVerificationInterface
import com.welrivo.xxp.MainActivity
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.auth.viewmodel.LoginState
import com.welrivo.xxp.auth.viewmodel.LoginViewModel
import com.welrivo.xxp.network.base.NetworkModule
import com.welrivo.xxp.ui.openLoginFromProfile
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Logging in with phone and password, and one-click login through the JVerification stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Read on each access from the current test's application context.
     */
    private val prefs get() = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)

    /**
     * Clearing on both sides stops a number set by one test from carrying over into the next.
     */
    @Before
    @After
    fun noSim() = JVerificationInterface.setTestPhoneNumber(null)

    private var scenario: ActivityScenario<MainActivity>? = null

    /** Each test's activity goes, so none of its screens runs on into the next test. */
    @After
    fun closeActivity() {
        scenario?.close()
    }

    private fun openLogin() {
        scenario = compose.openLoginFromProfile()
    }

    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun rightPasswordLogsInAndShowsTheUserOnProfile() {
        val server = TestBackend.ready()
        server.addUser("13900000801", "secret801")
        // Seeds one per-school detail cache for 10001 along with the schools list, so the
        // assertions below can tell which keys login removes.
        prefs.edit().putString("schoolDetail_10001", "{}").putLong("lastFetchedSchoolDetailTime_10001", 1L)
            .putString("schoolsData", "[]").commit()
        openLogin()
        compose.onNodeWithText("手机号").performTextInput("13900000801")
        compose.onNodeWithText("密码").performTextInput("secret801")
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.onNodeWithText("登录").performScrollTo().performClick()

        waitForText("用户0801")
        compose.onNodeWithText("普通用户").assertExists()
        // The stored id must equal the stub's id for this phone, and the stored token is the
        // stub's at_ token with a Bearer prefix.
        assertEquals(server.userId("13900000801"), prefs.getLong("id", -1))
        assertTrue(prefs.getString("access_token", "")!!.startsWith("Bearer at_"))
        assertTrue(prefs.getString("user_info", "")!!.contains("用户0801"))
        // the per-school detail caches are dropped, other caches stay
        assertFalse(prefs.contains("schoolDetail_10001"))
        assertFalse(prefs.contains("lastFetchedSchoolDetailTime_10001"))
        assertTrue(prefs.contains("schoolsData"))
    }

    @Test
    fun wrongPasswordShowsItsMessage() {
        val server = TestBackend.ready()
        server.addUser("13900000802", "secret802")
        openLogin()
        compose.onNodeWithText("手机号").performTextInput("13900000802")
        compose.onNodeWithText("密码").performTextInput("wrong802")
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.onNodeWithText("登录").performScrollTo().performClick()

        waitForText("用户名或密码错误")
        compose.onNodeWithText("确定").performClick()
        compose.onNodeWithText("用户名或密码错误").assertDoesNotExist()
        // contains checks that the key is absent, not merely empty.
        assertFalse(prefs.contains("access_token"))
    }

    @Test
    fun loginButtonNeedsPhonePasswordAndTheTickedAgreement() {
        TestBackend.ready()
        openLogin()
        // The interaction looks the node up again on every assertion, so each check sees the
        // button's current state.
        val button = compose.onNodeWithText("登录")
        compose.onNodeWithText("手机号").performTextInput("13900000803")
        compose.onNodeWithText("密码").performTextInput("secret803")
        // Phone and password alone leave the button disabled. It enables only when both are filled
        // and the agreement is ticked, and clearing either field disables it again.
        button.assertIsNotEnabled()
        compose.onNode(isToggleable()).performScrollTo().performClick()
        button.assertIsEnabled()
        compose.onNodeWithText("手机号").performTextClearance()
        button.assertIsNotEnabled()
        compose.onNodeWithText("手机号").performTextInput("13900000803")
        compose.onNodeWithText("密码").performTextClearance()
        button.assertIsNotEnabled()
    }

    @Test
    fun viewModelRepeatsTheInputChecks() {
        TestBackend.ready()
        // A plain OkHttpClient is enough here, because every call below is answered with an error
        // state that the assertions read straight away.
        val api = NetworkModule.provideApiService(NetworkModule.provideRetrofit(NetworkModule.provideBaseUrl(), OkHttpClient()))
        val viewModel = LoginViewModel(api)
        // A phone made of a single space counts as empty. Each state is asserted right after the
        // call, so these checks set the state synchronously.
        viewModel.login(" ", "secret", true)
        assertEquals(LoginState.Error("手机号和密码不能为空"), viewModel.loginState.value)
        viewModel.login("13900000804", "", true)
        assertEquals(LoginState.Error("手机号和密码不能为空"), viewModel.loginState.value)
        viewModel.login("13900000804", "secret", false)
        assertEquals(LoginState.Error("请同意用户协议"), viewModel.loginState.value)
        // oneClickLogin turns down an empty token with its own message.
        viewModel.oneClickLogin("")
        assertEquals(LoginState.Error("一键登录 token 为空"), viewModel.loginState.value)
    }

    @Test
    fun withoutASimThePasswordFormShows() {
        TestBackend.ready()
        // With the permission granted, only the missing number keeps the one-click entry hidden.
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        openLogin()
        compose.waitForIdle()
        compose.onNodeWithText("本机号码一键登录/注册").assertDoesNotExist()
        compose.onNodeWithText("登录").assertExists()
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    fun withASimNumberOneClickLogsIn() {
        val server = TestBackend.ready()
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        JVerificationInterface.setTestPhoneNumber("13900000809")
        openLogin()
        // The one-click entry appears only after the number set above has been read, hence the
        // wait.
        waitForText("本机号码一键登录/注册")
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.onNodeWithText("本机号码一键登录/注册").performScrollTo().performClick()

        waitForText("用户0809")
        // Before this test the stub had no user for this phone. One-click login created one, and
        // the id stored in the prefs is that user's.
        assertTrue(server.userId("13900000809") > 0)
        assertEquals(server.userId("13900000809"), prefs.getLong("id", -1))
        // the auth page it opened: offsets in dp (density 3 here), its agreements and other-login button
        val ui = JVerificationInterface.getCustomUIConfig()
        // Only the difference of the two offsets is checked, so the spacing of 35 is fixed but not
        // where the logo sits.
        assertEquals(35, ui.get("NumFieldOffsetY") as Int - ui.get("LogoOffsetY") as Int)
        assertEquals(2, (ui.get("PrivacyNameAndUrlBeanList") as List<*>).size)
        assertTrue(ui.get("CustomView") is android.widget.Button)
    }
}
