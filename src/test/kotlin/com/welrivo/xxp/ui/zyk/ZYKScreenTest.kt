/*
 * Tests the 专业库 screen against the test backend, on a fixed 400x900 dp screen. Each test launches
 * the zyk route and waits for the unfiltered total of 24 majors, then searches, filters, pages or
 * opens a detail. The helpers tap 查询 and wait for the expected total, pick dropdown options, and
 * scroll the result list to a major, which fails when the major is absent. Hit counts and the
 * server's hold and fail controls check how many requests are made and what happens when an answer
 * is late or fails.
 */
package com.welrivo.xxp.ui.zyk

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.ui.launchAtRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Searching the major library, and a major's detail dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class ZYKScreenTest {
    /**
     * The empty rule only finds nodes; each test launches the zyk route itself.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The wait is 30 s here, longer than in the other screen tests.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** Scrolls the result list to a major; fails when the list does not hold it. */
    private fun seeMajor(name: String) = compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(name))

    /**
     * Unlike the enrollment-plan helper, the dropdown is opened by its fixed label, not by its
     * current value.
     */
    private fun choose(label: String, option: String) {
        compose.onNodeWithText(label).performClick()
        compose.onNodeWithText(option).performClick()
    }

    /**
     * The total line is the signal that the search has finished and the list shows its hits.
     */
    private fun query(expectedTotal: Int) {
        compose.onNodeWithText("查询").performClick()
        waitForText("共 $expectedTotal 个专业")
    }

    @Test
    fun searchFilterLoadMoreAndReset() {
        // TestBackend.ready returns the server used for the hit counts and controls below.
        val server = TestBackend.ready()
        launchAtRoute("zyk")
        waitForText("共 24 个专业")
        compose.onNodeWithText("专业库").assertExists()
        seeMajor("小学教育")

        // the first page holds 20; reaching its end asks for the next one
        val searches = server.hits("zyk/search_majors")
        // Index 19 is the last of the first 20; reaching it sends exactly one more search, and
        // 大数据与会计 appears only in that second page.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(19)
        compose.waitUntil(30_000) { server.hits("zyk/search_majors") == searches + 1 }
        compose.waitUntil(30_000) { runCatching { seeMajor("大数据与会计") }.isSuccess }

        // part of a name; reset clears it
        compose.onNode(hasSetTextAction()).performTextInput("工程")
        // Searching 工程 gives 10 hits, among them 软件工程; 重置 brings back all 24 and empties the
        // field.
        query(10)
        seeMajor("软件工程")
        compose.onNodeWithText("重置").performClick()
        waitForText("共 24 个专业")
        compose.onNodeWithText("工程").assertDoesNotExist()

        // the filters narrow the keyword's hits
        compose.onNode(hasSetTextAction()).performTextInput("护理")
        // 护理 alone gives 2 hits; adding 专科 narrows them to 1.
        query(2)
        choose("学历层次", "专科")
        query(1)
        seeMajor("护理")

        // category and length of study together, then reset clears them all
        compose.onNodeWithText("重置").performClick()
        waitForText("共 24 个专业")
        // 医学 gives 2; adding a five-year length leaves only 临床医学.
        choose("学科门类", "医学")
        query(2)
        choose("学制（年）", "5")
        query(1)
        seeMajor("临床医学")
        compose.onNodeWithText("重置").performClick()
        waitForText("共 24 个专业")
        // After the reset, all three dropdowns read 全部 again.
        assertEquals(3, compose.onAllNodes(hasText("全部")).fetchSemanticsNodes().size)
    }

    @Test
    fun aSearchMadeWhileTheNextPageLoadsShowsOnlyItsOwnHits() {
        val server = TestBackend.ready()
        launchAtRoute("zyk")
        waitForText("共 24 个专业")
        val searches = server.hits("zyk/search_majors")
        // The next search_majors answer is held until nextPage.countDown, so the page-2 request is
        // sent but its answer does not arrive.
        val nextPage = server.holdNext("zyk/search_majors")
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(19)
        compose.waitUntil(30_000) { server.hits("zyk/search_majors") == searches + 1 }

        compose.onNode(hasSetTextAction()).performTextInput("工程")
        query(10)
        // the next page's late answer must not land on the new search
        nextPage.countDown()
        Thread.sleep(500)
        compose.waitForIdle()
        compose.onNodeWithText("共 10 个专业").assertExists()
        assertFalse(runCatching { seeMajor("大数据与会计") }.isSuccess)
    }

    @Test
    fun tappingAMajorShowsItsDetail() {
        val server = TestBackend.ready()
        launchAtRoute("zyk")
        waitForText("共 24 个专业")
        compose.onNode(hasSetTextAction()).performTextInput("软件")
        query(1)
        // Opening the dialog makes exactly one detail request, and 知道啦 closes it.
        val details = server.hits("zyk/get_major_detail")
        compose.onNodeWithText("软件工程").performClick()
        waitForText("培养具备软件工程基础理论与实践能力的应用型人才。")
        compose.onNodeWithText("企事业单位、计算机类相关岗位、继续深造").assertExists()
        assertEquals(details + 1, server.hits("zyk/get_major_detail"))
        compose.onNodeWithText("知道啦").performClick()
        compose.onNodeWithText("培养具备软件工程基础理论与实践能力的应用型人才。").assertDoesNotExist()
    }

    @Test
    fun aFailedSearchOffersRetryAndLogin() {
        val server = TestBackend.ready()
        // Only the first search fails, so the screen shows the error with 去登录 and 重试, and the
        // retry loads all 24 majors.
        server.failNext("zyk/search_majors", 1)
        launchAtRoute("zyk")
        waitForText("查询失败：网络错误")
        compose.onNodeWithText("去登录").assertExists()
        compose.onNodeWithText("重试").performClick()
        waitForText("共 24 个专业")
        compose.onNodeWithText("小学教育").assertExists()
    }
}
