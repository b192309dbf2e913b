/*
 * Tests the 招生计划 list and a plan's detail against the test backend, on a 400x900 dp screen fixed
 * for the whole class. One test drives ZSJHViewModel directly to check that a refetch keeps the
 * province filter. The UI tests launch the zsjh route, narrow the list by search text, year,
 * province and batch through the choose and search helpers, open one plan's detail with its
 * province filter and three-year history, and check the prompt shown to a logged-out user. Server
 * hit counts taken before and after a launch show when the list comes from the cache.
 */
package com.welrivo.xxp.ui.zsjh

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.ui.launchAtRoute
import com.welrivo.xxp.ui.logInNewUser
import com.welrivo.xxp.viewmodel.zsjh.ZSJHViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The enrollment-plan list (招生计划) and a plan's detail with its 3-year history. */
@Config(qualifiers = "w400dp-h900dp")
@RunWith(RobolectricTestRunner::class)
class EnrollmentPlanTest {
    /**
     * The empty rule only finds nodes; each test launches the screen itself.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * This polls for up to 10 s until some node carries exactly this text.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * A dropdown is opened by tapping the value it shows now, so after 2024 is picked the year
     * field reads 2024, and resetting it is choose("2024", "全部年份").
     */
    private fun choose(current: String, option: String) {
        compose.onNodeWithText(current).performClick()
        compose.onNodeWithText(option).performClick()
    }

    private fun search(text: String) {
        // The field is cleared first because text input appends; search("") leaves it empty, and
        // the screen must have exactly one text field.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(text)
    }

    @Test
    fun fetchingThePlansAgainKeepsTheChosenFilterApplied() {
        TestBackend.ready()
        logInNewUser("13910000013")
        // The ViewModel starts loading by itself, so the test only waits for plans to arrive.
        val vm = ZSJHViewModel(TestBackend.api(), ApplicationProvider.getApplicationContext())
        TestBackend.waitUntil { vm.plans.value.isNotEmpty() }
        vm.updateSelectedProvince("贵州省")
        val guizhou = vm.filteredPlans.value.map { it.id }
        // The Guizhou subset must be non-empty and smaller than the whole list, so the filter
        // really narrows it.
        assertTrue(guizhou.size in 1 until vm.plans.value.size)
        // After the refetch the same ids must come through, so the chosen province has been
        // applied again to the new data.
        vm.fetchEnrollmentPlans()
        TestBackend.waitUntil { !vm.isLoading.value }
        assertEquals(guizhou, vm.filteredPlans.value.map { it.id })
    }

    @Test
    fun planListFiltersBySearchProvinceYearAndBatch() {
        TestBackend.ready()
        logInNewUser("13910000011")
        // This baseline lets the end of the test prove that the second launch made no request.
        val loads = TestBackend.server.hits("zsjh/enrollment-plans/list")
        launchAtRoute("zsjh").use {
            waitFor("湘中医科大学")
            // One card a school and year: the provinces joined, the numbers summed.
            search("桂江")
            choose("全部年份", "2024")
            compose.onNodeWithText("湘中医科大学").assertDoesNotExist()
            assertEquals(1, compose.onAllNodesWithText("桂江理工大学").fetchSemanticsNodes().size)
            compose.onNodeWithText("招生省份：广西壮族自治区, 贵州省").assertExists()
            compose.onNodeWithText("计划人数：409").assertExists()

            search("")
            // Filtering by 广东省 alone keeps 岭南海洋大学 and drops 桂江理工大学.
            choose("全部省份", "广东省")
            compose.onNodeWithText("岭南海洋大学").assertExists()
            compose.onNodeWithText("桂江理工大学").assertDoesNotExist()

            choose("广东省", "全部省份")
            choose("2024", "全部年份")
            // With only 专科批 chosen, the list reaches back to 2021, and no card mentions 本科批.
            choose("全部批次", "专科批")
            compose.onNodeWithText("湘中医科大学").assertDoesNotExist()
            compose.onNodeWithText("2024年 · 专科批").assertExists()
            compose.onNode(hasScrollAction()).performScrollToNode(hasText("2021年 · 专科批"))
            compose.onAllNodesWithText("本科批", substring = true).assertCountEquals(0)

            // A search with no hits shows the empty-state text.
            search("不存在的学校")
            compose.onNodeWithText("没有找到符合条件的招生计划").assertExists()
        }
        // Within 30 minutes the list comes from the cache.
        launchAtRoute("zsjh").use { waitFor("湘中医科大学") }
        // Two launches made only one list request, so the second read the cached list.
        assertEquals(loads + 1, TestBackend.server.hits("zsjh/enrollment-plans/list"))
    }

    @Test
    fun planOpensItsDetailWithProvinceFilterAndThreeYearHistory() {
        TestBackend.ready()
        logInNewUser("13910000012")
        // This launch is not closed with use, so the activity stays open to the end of the test.
        launchAtRoute("zsjh")
        waitFor("湘中医科大学")
        search("桂江")
        choose("全部年份", "2024")
        compose.onNodeWithText("桂江理工大学").performClick()

        // The 2024 plan shows one row for each province with its own count.
        waitFor("2024年招生计划")
        waitFor("贵州省")
        compose.onNodeWithText("广西壮族自治区").assertExists()
        compose.onNodeWithText("计划人数：352").assertExists()
        compose.onNodeWithText("计划人数：57").assertExists()

        // The plans for "my" province: the first of the plan's provinces, as none was chosen in the list.
        compose.onNodeWithText("查看适合我的计划").performClick()
        compose.onNodeWithText("贵州省").assertDoesNotExist()
        compose.onNodeWithText("广西壮族自治区").assertExists()
        compose.onNodeWithText("重置筛选").performClick()
        compose.onNodeWithText("贵州省").assertExists()

        // The history loads off the main thread: wait until its spinner is gone before scrolling.
        compose.waitUntil(10_000) {
            // Scrolling waits until no indeterminate progress bar is left.
            compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
        }
        val list = compose.onNode(hasScrollAction())
        // Each pair is a year and its Guangxi count; the list scrolls to that year's header and
        // then waits for its row, for example 2023 with 349.
        for ((year, guangxi) in listOf("2023" to 349, "2022" to 346, "2021" to 343)) {
            list.performScrollToNode(hasText("${year}年"))
            waitFor("广西壮族自治区：${guangxi}人")
        }
    }

    @Test
    fun loggedOutUserIsAskedToLogIn() {
        // No one is logged in, so the screen asks for a login instead of listing plans.
        TestBackend.ready()
        launchAtRoute("zsjh")
        waitFor("去登录")
        compose.onNodeWithText("登录后查看招生计划").assertExists()
        compose.onNodeWithText("湘中医科大学").assertDoesNotExist()
    }
}
