/*
 * Tests the admission-query screen against the stub backend. Each signed-in test logs in its own
 * new user before launching the route. Province cards, the text filter and the province menu are
 * checked through Compose semantics. Links that open inside the app are checked by finding the
 * WebView in the activity's view tree and reading the shadow's last loaded URL. Links sent to the
 * system browser are checked through the shadow's next started activity. Without a session, the
 * server's refusal turns into a login prompt.
 */
package com.welrivo.xxp.ui.lqcx

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.welrivo.xxp.MainActivity
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.ui.launchAtRoute
import com.welrivo.xxp.ui.logInNewUser
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The provinces' admission-query sites, and one province's query entries. */
@RunWith(RobolectricTestRunner::class)
class LQCXScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()


    /**
     * onActivity runs its block on the main thread before returning, so the captured variable is
     * set by the time it is read; !! fails if no activity is resumed.
     */
    private fun ActivityScenario<MainActivity>.activity(): MainActivity {
        var activity: MainActivity? = null
        onActivity { activity = it }
        return activity!!
    }

    private fun waitForText(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** The URL the in-app web page (webview_screen/{url}) was asked to load. */
    private fun webPageUrl(activity: MainActivity): String? {
        // Returns the view itself if it is a WebView, otherwise searches its children depth-first.
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Null when no WebView exists, that is, when the in-app page has not been opened.
        return find(activity.window.decorView)?.let { shadowOf(it).lastLoadedUrl }
    }

    @Test
    fun provincesShowTheirSitesAndTheFilterNarrowsThem() {
        TestBackend.ready()
        // A signed-in user is needed; the last test shows the server refuses the list otherwise.
        logInNewUser("13900090001")
        val main = launchAtRoute("lqcx")
        waitForText("广西壮族自治区")
        compose.onNodeWithText("各省录取查询").assertExists()
        // a button appears for each site the province has
        compose.onNodeWithText("广西招生考试院（示例）").assertExists()
        compose.onAllNodesWithText("普通类录取查询")[0].assertExists()

        // The filter is the editable node showing this placeholder.
        val filter = compose.onNode(hasSetTextAction() and hasText("搜索省份"))
        filter.performTextInput("北京")
        // No province matches, so no card or site button remains.
        compose.onNodeWithText("广西壮族自治区").assertDoesNotExist()
        compose.onNodeWithText("普通类录取查询").assertDoesNotExist()
        // Replacing the text rather than adding to it leaves the query as just the new province
        // name.
        filter.performTextReplacement("广东")
        waitForText("广东省")
        compose.onNodeWithText("广西壮族自治区").assertDoesNotExist()
        // 广东 has no separate undergraduate or vocational site
        compose.onNodeWithText("普通全日制").assertDoesNotExist()
        compose.onNodeWithText("高职类").assertDoesNotExist()
        compose.onNodeWithText("备注：本科、专科共用查询入口").assertExists()

        // The adult-education site opens in the in-app page, not in the browser.
        compose.onNodeWithText("成人类").performClick()
        compose.waitForIdle()
        assertEquals("https://exam.example/gd/adult", webPageUrl(main.activity()))
    }

    @Test
    fun aProvinceOpensItsEntries() {
        TestBackend.ready()
        logInNewUser("13900090002")
        val main = launchAtRoute("lqcx")
        waitForText("广西壮族自治区")
        // choosing a province in the list keeps only its card (the menu's pop-up comes last)
        compose.onNodeWithText("选择省份").performClick()
        // The menu's pop-up is composed after the card list, so the last match is the menu item.
        compose.onAllNodesWithText("湖南省").onLast().performClick()
        compose.onNodeWithText("广西壮族自治区").assertDoesNotExist()

        // Only the chosen card remains, so the last match is that card, which opens the province's
        // entries.
        compose.onAllNodesWithText("湖南省").onLast().performClick()
        waitForText("普通高考录取查询")
        compose.onNodeWithText("https://exam.example/hn/query").assertExists()
        // Only the ordinary query entry is listed for this province.
        compose.onNodeWithText("成人高考录取查询").assertDoesNotExist()

        compose.onNodeWithText("系统浏览器").performClick()
        // The system-browser button starts an ACTION_VIEW activity on the entry's URL.
        val started = shadowOf(main.activity()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://exam.example/hn/query", started.dataString)

        // The same entry opened in the app loads the URL into the WebView.
        compose.onNodeWithText("打开").performClick()
        compose.waitForIdle()
        assertEquals("https://exam.example/hn/query", webPageUrl(main.activity()))
    }

    @Test
    fun withoutSignInTheServerRefusesAndTheScreenOffersLogin() {
        TestBackend.ready()
        // No user is logged in before this launch.
        launchAtRoute("lqcx")
        waitForText("前往登录")
        compose.onNodeWithText("您尚未登录，请先登录").assertExists()
        compose.onNodeWithText("广西壮族自治区").assertDoesNotExist()
    }
}
