/*
 * Tests the 兴趣测评 screen and InterestViewModel against the test backend. answerAll taps one option
 * for each of the 8 questions, waiting for each question's counter so that every tap lands on the
 * right question; the chosen answers give four A and one each of I, E, S and C. The tests check
 * the result and the number of questions, submit and finish requests, that questions are cached
 * for a day in the InterestPrefs preferences, that a repeated tap submits once, and that a
 * logged-out user's answers are not sent.
 */
package com.welrivo.xxp.ui.zyxq

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.ui.launchAtRoute
import com.welrivo.xxp.ui.logInNewUser
import com.welrivo.xxp.viewmodel.zyxq.InterestViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Holland (RIASEC) interest test (兴趣测评). */
@RunWith(RobolectricTestRunner::class)
class InterestTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * As a getter, this always reads the current TestBackend.server.
     */
    private val server get() = TestBackend.server

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** One answer a question, mostly 艺术型 (A): four A, one each of I, E, S, C. */
    private val answers = listOf("更想设计它的外观", "查资料弄清原理", "画画、写作或玩音乐", "担任组长", "自由有创意", "与人沟通", "办公室文员", "美术音乐")

    private fun answerAll() {
        // Waiting for "第 i+1 / 8 题" before each tap keeps each answer on its own question.
        answers.forEachIndexed { i, option ->
            waitFor("第 ${i + 1} / 8 题")
            compose.onNodeWithText(option).performClick()
        }
    }

    @Test
    fun loggedInUserAnswersAllAndSeesTheResultThenQuestionsComeFromTheCache() {
        TestBackend.ready()
        logInNewUser("13910000001")
        // The baselines for questions, submit and finish let each count be checked as exactly one
        // more.
        val questionLoads = server.hits("zyk/questions")
        val submits = server.hits("zyk/submit")
        val finishes = server.hits("zyk/finish")
        launchAtRoute("zyxq").use {
            answerAll()
            // Four A answers give the A type with A at 4 points and R at 0.
            waitFor("你的兴趣类型是：A 类型")
            compose.onNodeWithText("A（艺术型）：4 分").assertExists()
            compose.onNodeWithText("R（现实型）：0 分").assertExists()
        }
        assertEquals(questionLoads + 1, server.hits("zyk/questions"))
        assertEquals(submits + 1, server.hits("zyk/submit"))
        assertEquals(finishes + 1, server.hits("zyk/finish"))

        // A second visit within 24 hours reads the questions from the cache.
        launchAtRoute("zyxq").use {
            waitFor("我喜欢动手修理或组装东西")
        }
        assertEquals(questionLoads + 1, server.hits("zyk/questions"))
    }

    @Test
    fun aSecondTapOnTheLastQuestionSendsTheAnswersOnce() {
        TestBackend.ready()
        logInNewUser("13910000002")
        val submits = server.hits("zyk/submit")
        // The ViewModel is driven directly so two taps on the last question can come straight
        // after each other.
        val vm = InterestViewModel(TestBackend.api(), ApplicationProvider.getApplicationContext())
        vm.loadQuestions()
        TestBackend.waitUntil { vm.questions.isNotEmpty() }
        vm.questions.forEach { vm.selectOption(it.options.first()) }
        // The last question is answered a second time right after the first pass, and submit must
        // still be hit only once.
        vm.selectOption(vm.questions.last().options.first())
        TestBackend.waitUntil { vm.result != null }
        assertEquals(submits + 1, server.hits("zyk/submit"))
    }

    @Test
    fun questionsCachedOverADayAgoAreLoadedAgain() {
        TestBackend.ready()
        // The cache is seeded with a made-up question saved 25 hours ago, which is over the
        // one-day limit, so it must be ignored.
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("InterestPrefs", Context.MODE_PRIVATE).edit()
            .putString("cached_interest_questions", """[{"id":1,"title":"旧题目","orderNum":1,"options":[]}]""")
            .putLong("cached_interest_questions_time", System.currentTimeMillis() - 25 * 60 * 60 * 1000L)
            .commit()
        val questionLoads = server.hits("zyk/questions")
        launchAtRoute("zyxq")
        waitFor("我喜欢动手修理或组装东西")
        // The server's questions replace the cached one, after one fresh request.
        compose.onNodeWithText("旧题目").assertDoesNotExist()
        assertEquals(questionLoads + 1, server.hits("zyk/questions"))
    }

    @Test
    fun loggedOutAnswersAreNotSubmitted() {
        // Without a login the answers are kept on screen: the test stays on question 8, no result
        // shows, and submit is never hit.
        TestBackend.ready()
        val submits = server.hits("zyk/submit")
        launchAtRoute("zyxq")
        answerAll()
        compose.waitForIdle()
        compose.onNodeWithText("第 8 / 8 题").assertExists()
        compose.onNodeWithText("你的兴趣类型是：A 类型").assertDoesNotExist()
        assertEquals(submits, server.hits("zyk/submit"))
    }
}
