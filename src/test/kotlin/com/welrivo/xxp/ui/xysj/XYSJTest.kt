/*
 * Opens the xysj route in MainActivity against the stub and checks what each kind of user sees.
 * Logged-out and non-VIP users see the VIP wall; VIP users see the schools with their scenes. The
 * tests also check that search narrows both the list and its suggestions, and that the VR list is
 * cached for 30 minutes. The tests run in name order (a1, a2, b, c, d) because the wall tests rely
 * on no earlier test having made a user VIP.
 */
package com.welrivo.xxp.ui.xysj

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.welrivo.xxp.MainActivity
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.ui.launchAtRoute
import org.junit.Assert.assertEquals
import org.junit.FixMethodOrder
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The VIP-only campus VR list (校园实景): the VIP wall, the schools and scenes, search, the 30-minute cache. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class XYSJTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val server get() = TestBackend.server

    private fun openXysj(): ActivityScenario<MainActivity> {
        // A phone starts in touch mode, where nothing takes focus by itself (else the search bar would open).
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        // Touch mode is set before the launch, so it holds from the screen's first frame.
        return launchAtRoute("xysj")
    }

    /**
     * Types into the search bar. Its suggestions and the list below both narrow as one types; the
     * list's headers read "(代码：X)", the suggestions "代码: X". (Submitting is left out: once the bar
     * closes under Robolectric, Compose never gets idle again.)
     */
    private fun search(text: String) {
        // The search field is the only node that accepts text input.
        val field = compose.onNode(hasSetTextAction())
        // Clearing first means each call searches for its own text rather than adding to the
        // previous one.
        field.performTextClearance()
        field.performTextInput(text)
    }

    private fun waitForText(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    // The VIP wall first: no test before these has made any user VIP.

    @Test
    fun a1_loggedOutUserSeesTheVipWall() {
        TestBackend.ready()
        openXysj()
        waitForText("VIP专属内容")
        compose.onNodeWithText("升级VIP即可解锁全部学校全景游览功能").assertExists()
        compose.onNodeWithText("桂江理工大学").assertDoesNotExist()
    }

    @Test
    fun a2_nonVipSeesTheWallAndFreeVipOpensFreeVipActivity() {
        TestBackend.ready()
        VrTestSupport.logIn("13900800001")
        // Counted before the launch, so the wait below sees this screen's own VIP check.
        val checks = server.hits("user/check_vip_expiration")
        openXysj().onActivity { activity ->
            // the server answers that this user's VIP has expired (never had one)
            compose.waitUntil(5_000) { server.hits("user/check_vip_expiration") > checks }
            // Then lets the screen apply the answer before the wall is checked.
            compose.waitForIdle()
            compose.onNodeWithText("VIP专属内容").assertExists()
            compose.onNodeWithText("桂江理工大学").assertDoesNotExist()
            compose.onNodeWithText("免费领").performClick()
            // The tap starts another activity rather than navigating inside MainActivity.
            assertEquals("com.welrivo.xxp.ui.profile.FreeVipActivity", shadowOf(activity).nextStartedActivity.component?.className)
        }
    }

    @Test
    fun b_vipSeesTheSchoolsAndTheirScenes() {
        TestBackend.ready()
        VrTestSupport.logIn("13900800002")
        // VIP is granted on the stub before the screen opens, so the screen's check already sees
        // it.
        server.makeVip("13900800002", 30)
        openXysj()
        waitForText("桂江理工大学")
        compose.onNodeWithText("VIP专属内容").assertDoesNotExist()
        // The list header writes the code in full-width brackets, while the suggestions use 代码: X.
        compose.onNodeWithText("(代码：G4501)").assertExists()
        listOf("正门广场", "图书馆", "学生宿舍", "邕州师范学院", "教学楼", "操场", "湘中医科大学", "附属医院")
            .forEach { compose.onNodeWithText(it).assertExists() }
        // the shot time in the scene's description gives its season, period and time
        compose.onNodeWithText("仲春 • 上午 10:10").assertExists()
    }

    @Test
    fun c_searchByNameAndByCodeNarrowsTheList() {
        TestBackend.ready()
        VrTestSupport.logIn("13900800003")
        server.makeVip("13900800003", 30)
        openXysj()
        waitForText("桂江理工大学")
        search("邕州")
        // A name search keeps the matching school in both the list and the suggestions and removes
        // the other schools from both.
        compose.onNodeWithText("(代码：G4502)").assertExists()
        compose.onNodeWithText("代码: G4502").assertExists()
        compose.onNodeWithText("教学楼").assertExists()
        compose.onNodeWithText("(代码：G4501)").assertDoesNotExist()
        compose.onNodeWithText("代码: G4501").assertDoesNotExist()

        // A code search alone also narrows both the list and the suggestions.
        search("G4301")
        compose.onNodeWithText("(代码：G4301)").assertExists()
        // its scene card, in the place where the other school's was, shows its own shot time
        compose.onNodeWithText("盛夏 • 晚上 20:00").assertExists()
        compose.onNodeWithText("代码: G4301").assertExists()
        compose.onNodeWithText("(代码：G4502)").assertDoesNotExist()
        compose.onNodeWithText("代码: G4502").assertDoesNotExist()

        search("不存在的学校")
        // A search with no match shows the empty message.
        compose.onNodeWithText("没有找到匹配的学校").assertExists()
    }

    @Test
    fun d_theCachedListIsUsedWithin30MinutesAndFetchedAgainAfter() {
        TestBackend.ready()
        VrTestSupport.logIn("13900800004")
        server.makeVip("13900800004", 30)
        // Counted before the first opening, so only this test's fetches are compared.
        val before = server.hits("yxk/getAllVrImages")
        // use closes the scenario, so the second opening is a new activity that has to take the
        // list from the cache.
        openXysj().use { waitForText("桂江理工大学") }
        assertEquals(before + 1, server.hits("yxk/getAllVrImages"))
        openXysj().use { waitForText("桂江理工大学") }
        // No new request was made: the second opening used the cached list.
        assertEquals(before + 1, server.hits("yxk/getAllVrImages"))

        val prefs = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        // Backdates the stored cache time by 31 minutes, past the 30-minute limit, so the next
        // opening fetches again.
        prefs.edit().putLong("vr_images_cache_time", System.currentTimeMillis() - 31 * 60 * 1000L).commit()
        openXysj()
        waitForText("桂江理工大学")
        assertEquals(before + 2, server.hits("yxk/getAllVrImages"))
    }
}
