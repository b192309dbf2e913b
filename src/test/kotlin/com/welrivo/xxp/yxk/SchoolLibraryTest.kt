/*
 * Robolectric Compose tests that drive the school-library screens against TestBackend and check
 * the list, its search and filters, the error and retry path, a school's page, the caching, and
 * the full-screen video hand-off. Each test calls TestBackend.ready() before launching anything,
 * then waits for server text because the screens load asynchronously. The caching test counts
 * server hits per endpoint and ages a timestamp in the "MyAppPrefs" SharedPreferences to force one
 * refetch. The last two tests check the Intent that opens FullScreenVideoActivity and the result
 * that activity returns.
 */
package com.welrivo.xxp.yxk

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.ui.launchAtRoute
import com.welrivo.xxp.utils.FullScreenVideoActivity
import com.welrivo.xxp.utils.VideoPlayerState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The school library list, a school's page, its video, and the 30-minute caches behind them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class SchoolLibraryTest {
    /**
     * The empty rule starts no activity, so each test launches its own through launchAtRoute or
     * ActivityScenario, and the finders act on whatever Compose content is on screen.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The file name must match the one the app writes, because the caching test reads and rewrites
     * a timestamp key in it.
     */
    private val prefs get() = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)

    /**
     * Polls for up to 10 s and fails the test on timeout; plain onNodeWithText asserts at once and
     * would run before the data arrives.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * onNode needs exactly one node with a set-text action, so the screen must show a single
     * search field; replacement rather than input means each query starts from empty.
     */
    private fun search(query: String) = compose.onNode(hasSetTextAction()).performTextReplacement(query)

    private fun choose(label: String, option: String) {
        // The label is the filter field's visible text, so once a value is chosen the field must
        // be reopened through that text.
        compose.onNodeWithText(label).performClick()
        // the menu item, not a field that shows the same value
        compose.onNode(hasText(option) and SemanticsMatcher.keyNotDefined(SemanticsProperties.EditableText)).performClick()
    }

    @Test
    fun listShowsTheProvinceSchoolsAndSearchAndFiltersNarrowIt() {
        TestBackend.ready()
        // The route pattern is passed as-is, with its placeholder unfilled.
        launchAtRoute("yxk?schoolCode={schoolCode}")
        waitForText("桂江理工大学")
        compose.onNodeWithText("院校库").assertExists()
        compose.onNodeWithText("邕州师范学院").assertExists()
        compose.onNodeWithText("漓水职业技术学院").assertExists()
        // The first list holds only the current province's schools, so this school must be absent.
        compose.onNodeWithText("岭南海洋大学").assertDoesNotExist()

        search("漓水")
        compose.onNodeWithText("漓水职业技术学院").assertExists()
        compose.onNodeWithText("桂江理工大学").assertDoesNotExist()
        // A school code also matches: "G4502" keeps one school and hides the others.
        search("G4502")
        compose.onNodeWithText("邕州师范学院").assertExists()
        compose.onNodeWithText("漓水职业技术学院").assertDoesNotExist()
        search("不存在的大学")
        compose.onNodeWithText("未找到相关院校").assertExists()
        // Clearing the search is needed before the filter checks; otherwise the leftover query
        // would combine with each filter and keep the empty state.
        search("")

        choose("城市", "桂林市")
        compose.onNodeWithText("漓水职业技术学院").assertExists()
        compose.onNodeWithText("桂江理工大学").assertDoesNotExist()
        // City goes back to all first, so the type check tests that filter alone.
        choose("城市", "全部")
        choose("类型", "公办专科")
        compose.onNodeWithText("漓水职业技术学院").assertExists()
        compose.onNodeWithText("邕州师范学院").assertDoesNotExist()

        // another province loads its own schools; the type filter still applies until it is reset
        choose("省份", "云南省")
        waitForText("未找到相关院校")
        choose("类型", "全部")
        // With the province's own list loaded, no school from the first province may show, so the
        // list was replaced rather than extended.
        waitForText("滇池艺术学院")
        choose("性质", "民办")
        compose.onNodeWithText("滇池艺术学院").assertExists()
        compose.onNodeWithText("漓水职业技术学院").assertDoesNotExist()
    }

    @Test
    fun aFailedLoadShowsTheErrorAndRetryLoadsTheList() {
        val server = TestBackend.ready()
        // A count of 1 fails only the first regions request, so the request made by the retry is
        // expected to succeed.
        server.failNext("yxk/regions", 1)
        launchAtRoute("yxk?schoolCode={schoolCode}")
        waitForText("网络错误：请稍后重试")
        compose.onNodeWithText("重试").performClick()
        waitForText("桂江理工大学")
        compose.onNodeWithText("网络错误：请稍后重试").assertDoesNotExist()
    }

    @Test
    fun pickingASchoolOpensItsPageWithTheServerData() {
        TestBackend.ready()
        launchAtRoute("yxk?schoolCode={schoolCode}")
        waitForText("漓水职业技术学院")
        compose.onNodeWithText("漓水职业技术学院").performClick()

        waitForText("学校代码: G4503")
        waitForText("信息技术系")
        compose.onNodeWithText("财经系").assertExists()
        // The row text includes its leading " • "; scrolling is needed even on the tall 1000dp
        // screen before the click.
        compose.onNodeWithText(" • 计算机应用技术").performScrollTo().performClick()
        compose.onNodeWithText("专业代码：510201").assertExists()
        compose.onNodeWithText("知道啦").performClick()
        compose.onNodeWithText("知道啦").assertDoesNotExist()

        // plans: 432 in Guangxi + 67 in Guizhou for 2024, merged into one row; a tap loads them by province
        waitForText("2024年 专科批 计划招生 499 人")
        compose.onNodeWithText("2024年 专科批 计划招生 499 人").performScrollTo().performClick()
        waitForText("广西壮族自治区 专科批 专科：432 人")
        compose.onNodeWithText("贵州省 专科批 专科：67 人").assertExists()

        waitForText("📅 2024 年分数线")
        waitForText("QQ 新生咨询群: 60003333")
        compose.onNodeWithText("公众号 招生公众号: 漓水职业技术学院招生").assertExists()

        compose.onNodeWithText("主校区: 桂林市大学路30号").performScrollTo().performClick()
        // ShadowToast records toasts shown under Robolectric, so the copy feedback can be read
        // back.
        assertEquals("地址已复制", ShadowToast.getTextOfLatestToast())
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip item text is a CharSequence, hence toString before comparing.
        assertEquals("桂林市大学路30号", clipboard.primaryClip?.getItemAt(0)?.text.toString())

        // this school has no video
        compose.onNodeWithText("学校视频").assertDoesNotExist()
    }

    @Test
    fun aSecondVisitWithin30MinutesIsServedFromPrefsAndAnExpiredOneAsksTheServer() {
        val server = TestBackend.ready()
        val detail = "yxk/get_schooldetail/G4503"
        // use closes each scenario, so every visit builds a fresh activity and unchanged hit
        // counts mean the data came from a store that outlives it.
        fun visit() {
            launchAtRoute("yxk?schoolCode={schoolCode}").use {
                waitForText("漓水职业技术学院")
                compose.onNodeWithText("漓水职业技术学院").performClick()
                waitForText("信息技术系")
            }
        }
        visit()
        // Baselines are taken after the first visit, so the checks do not depend on how many calls
        // one visit makes.
        val regions = server.hits("yxk/regions")
        val schools = server.hits("yxk/schools/by_region")
        val details = server.hits(detail)
        val swipers = server.hits("yxk/get_school_swiper_dt/G4503")
        val plans = server.hits("zsjh/enrollment-plans/list")

        visit()
        assertEquals(regions, server.hits("yxk/regions"))
        assertEquals(schools, server.hits("yxk/schools/by_region"))
        assertEquals(details, server.hits(detail))
        assertEquals(swipers, server.hits("yxk/get_school_swiper_dt/G4503"))
        assertEquals(plans, server.hits("zsjh/enrollment-plans/list"))

        val key = "lastFetchedSchoolDetailTime_G4503"
        // Moving the stored time back 30 minutes makes its age 1,800,000 ms plus the elapsed time,
        // so it counts as expired; commit() writes synchronously, so the change is in place before
        // the next visit.
        prefs.edit().putLong(key, prefs.getLong(key, 0L) - 30 * 60 * 1000L).commit()
        visit()
        assertEquals(details + 1, server.hits(detail))
        // Only the detail key was aged, so the swiper data must still come from its own cache.
        assertEquals(swipers, server.hits("yxk/get_school_swiper_dt/G4503"))
    }

    @Test
    fun aSchoolWithAVideoShowsItAndFullScreenStartsWithItsUrl() {
        val server = TestBackend.ready()
        val scenario = launchAtRoute("yxk?schoolCode={schoolCode}")
        waitForText("桂江理工大学")
        compose.onNodeWithText("桂江理工大学").performClick()
        waitForText("学校视频")
        // the player's full-screen button: the one button with neither text nor description
        val fullScreen = SemanticsMatcher("icon button") {
            it.config.getOrNull(SemanticsProperties.Role) == Role.Button &&
                it.config.getOrNull(SemanticsProperties.Text).isNullOrEmpty() &&
                it.config.getOrNull(SemanticsProperties.ContentDescription).isNullOrEmpty()
        }
        compose.onNode(fullScreen).performScrollTo().performClick()
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(FullScreenVideoActivity::class.java.name, started.component?.className)
            // The expected URL drops the "api/" suffix from the server base and appends
            // files/video_G4501.mp4.
            assertEquals(server.baseUrl().removeSuffix("api/") + "files/video_G4501.mp4", started.getStringExtra("videoUrl"))
        }
    }

    @Test
    fun theFullScreenPlayerReturnsPositionAndState() {
        TestBackend.ready()
        val url = TestBackend.server.baseUrl().removeSuffix("api/") + "files/video_G4501.mp4"
        // The activity is opened directly with the extras the list screen would send, starting
        // paused at 15,000 ms.
        val scenario = ActivityScenario.launchActivityForResult<FullScreenVideoActivity>(
            Intent(context, FullScreenVideoActivity::class.java)
                .putExtra("videoUrl", url)
                .putExtra("videoPlayerState", VideoPlayerState(isPlaying = false, currentPosition = 15_000L))
        )
        compose.onNodeWithContentDescription("退出全屏").performClick()
        assertEquals(Activity.RESULT_OK, scenario.result.resultCode)
        val data = scenario.result.resultData
        // The defaults -1 and true differ from the expected values, so a missing extra fails
        // rather than passes.
        assertEquals(15_000L, data.getLongExtra("currentPosition", -1L))
        assertFalse(data.getBooleanExtra("isPlaying", true))
    }
}
