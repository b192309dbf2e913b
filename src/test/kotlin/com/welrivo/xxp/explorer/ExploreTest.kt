/*
 * Checks the explore tab against the stub's school data. The list shows only some of the schools,
 * and a school's page shows its code, a two-image swiper and a countdown driven by the main
 * looper's clock. A view-model test uses StubBackend.holdNext to delay one answer and checks that
 * it does not overwrite the slides of a later request. A third test makes the stub fail the list
 * once and expects the retry button to load it.
 */
package com.welrivo.xxp.explorer

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.ui.launchMain
import com.welrivo.xxp.utils.SwiperCache
import com.welrivo.xxp.viewmodel.explorer.SchoolViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The explore tab: the Guangxi schools, one school's pictures with their countdown. */
@RunWith(RobolectricTestRunner::class)
class ExploreTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun exploreListsTheGuangxiSchoolsAndOpensOneWithItsSwiper() {
        TestBackend.ready()
        val scenario = launchMain()
        compose.onNodeWithText("探索").performClick()
        waitForText("桂江理工大学")
        compose.onNodeWithText("邕州师范学院").assertExists()
        compose.onNodeWithText("漓水职业技术学院").assertExists()
        compose.onNodeWithText("岭南海洋大学").assertDoesNotExist()
        compose.onNodeWithText("滇池艺术学院").assertDoesNotExist()

        compose.onNodeWithText("邕州师范学院").performClick()
        waitForText("学校代码: G4502")
        // The countdown starts at 3s. The two slides load asynchronously, hence the wait for both
        // images.
        compose.onNodeWithText("3s").assertExists()
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("轮播图").fetchSemanticsNodes().size == 2 }

        // One second at a time: each tick's delay starts when the previous tick ran.
        repeat(3) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) }
        // The main looper's clock only moves through idleFor, so after three such seconds neither
        // 3s nor 1s is left on screen.
        compose.waitForIdle()
        compose.onNodeWithText("3s").assertDoesNotExist()
        compose.onNodeWithText("1s").assertDoesNotExist()

        // Back returns from the school page to the list.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("漓水职业技术学院").assertExists()
    }

    @Test
    fun aSchoolOpenedWhileTheLastOnesSlidesLoadKeepsItsOwnSlides() {
        val server = TestBackend.ready()
        // A view model built by hand on the app's ApiService, so the test decides the order of
        // calls directly.
        val vm = SchoolViewModel(TestBackend.api(), SwiperCache(context))
        val firstPath = "yxk/get_school_swiper_dt/G4501"
        val hits = server.hits(firstPath)
        // The stub holds back its next answer on this path until countDown is called on what
        // holdNext returned. The hit count shows when the request has arrived.
        val firstSlides = server.holdNext(firstPath)
        vm.loadSwiperData("G4501")
        // Waiting for the hit makes sure the first request is in flight before the second school
        // is asked for.
        TestBackend.waitUntil { server.hits(firstPath) > hits }
        vm.loadSwiperData("G4502")
        TestBackend.waitUntil { vm.swiperData.value.orEmpty().isNotEmpty() }
        // the first school's late answer must not replace them
        firstSlides.countDown()
        // The sleep gives the released answer time to arrive, and idle applies whatever it posted,
        // so a late overwrite would show up in the assertion.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        // Names are compared after the last slash, for example swiper_G4502_1.png, so the base URL
        // does not matter.
        assertEquals(listOf("swiper_G4502_1.png", "swiper_G4502_2.png"), vm.swiperData.value!!.map { it.img!!.substringAfterLast('/') })
    }

    @Test
    fun aFailedLoadShowsTheErrorAndRetryLoadsTheList() {
        TestBackend.ready()
        launchMain()
        waitForText("首页")
        // The failure is armed after the home screen shows. With a count of 1, the next request on
        // this path fails and the retry gets a normal answer.
        TestBackend.server.failNext("yxk/schools", 1)
        compose.onNodeWithText("探索").performClick()
        waitForText("重试")
        compose.onNodeWithText("桂江理工大学").assertDoesNotExist()
        compose.onNodeWithText("重试").performClick()
        waitForText("桂江理工大学")
    }
}
