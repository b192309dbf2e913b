/*
 * Drives the score-line screen against the shared stub backend. The test opens the route and picks
 * a province and a school from menus, checking that the query button is enabled only while a
 * school is chosen. After the query it collects every on-screen text that contains a marker, in
 * tree order. Comparing that list with an expected list checks both which rows appear and the
 * order they come in. Server hit counters are read before launch, so loads made by earlier tests
 * against the same backend don't upset the waits.
 */
package com.welrivo.xxp.ui.fsx

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.ui.launchAtRoute
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A school's score lines by year. */
@RunWith(RobolectricTestRunner::class)
class FSXScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Polls for a matching node instead of asserting once, because school lists and score lines
     * arrive asynchronously from the stub; 30 seconds bounds a slow Robolectric run.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(30_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Returns the full text of each node whose text contains substring, in semantics-tree order.
     * The !! assumes every node matched by hasText carries a Text property, and joinToString
     * merges a node's separate text runs into one string.
     */
    private fun texts(substring: String) = compose.onAllNodes(hasText(substring, substring = true)).fetchSemanticsNodes()
        .map { node -> node.config.getOrNull(SemanticsProperties.Text)!!.joinToString { it.text } }

    @Test
    fun choosingProvinceAndSchoolShowsTheYearsLinesInPriorityOrder() {
        val server = TestBackend.ready()
        // Baseline count; the wait below expects exactly two more loads, so it only passes if the
        // screen and view model each load once.
        val schoolLoads = server.hits("yxk/schools/by_region")
        launchAtRoute("fsx")
        // the preferred province's schools are offered (the view model and the screen both load them)
        compose.waitUntil(30_000) { server.hits("yxk/schools/by_region") == schoolLoads + 2 }
        // Nothing is chosen yet, so the query stays disabled.
        compose.onNodeWithText("查询分数线").assertIsNotEnabled()
        compose.onNodeWithText("学校").performClick()
        waitForText("桂江理工大学 (G4501)")
        compose.onNodeWithText("桂江理工大学 (G4501)").performClick()
        compose.onNodeWithText("查询分数线").assertIsEnabled()

        // another province drops the chosen school
        compose.onNodeWithText("省份").performClick()
        // Switching province clears the school, so the button goes back to disabled.
        compose.onNodeWithText("湖南省").performClick()
        compose.onNodeWithText("查询分数线").assertIsNotEnabled()
        compose.onNodeWithText("学校").performClick()
        waitForText("湘中医科大学 (G4301)")
        compose.onNodeWithText("湘中医科大学 (G4301)").performClick()
        compose.onNodeWithText("查询分数线").assertIsEnabled().performClick()

        // The first year heading appearing means the response has rendered, so the whole list can
        // be read at once.
        waitForText("📅 2024 年分数线")
        assertEquals(listOf("📅 2024 年分数线", "📅 2023 年分数线", "📅 2022 年分数线"), texts("年分数线"))
        // the server lists 物理 before 历史 and 本科 before 高职; the screen puts both 本科 rows first
        val order = listOf("物理类 - 本科普通批", "历史类 - 本科普通批", "物理类 - 高职高专普通批", "历史类 - 高职高专普通批")
        // Each of the three years lists the same four rows, so the expected list is the order
        // repeated three times: 12 entries.
        assertEquals(order + order + order, texts("普通批"))

        // a category opens to its groups with their lowest, average and highest scores
        compose.onAllNodes(hasText("物理类 - 本科普通批"))[0].performClick()
        // Only the first of the three matching category rows is opened, the topmost one.
        waitForText("低:489 均:538 高:589")
        // Three nodes carry this group heading once the category is open.
        assertEquals(3, compose.onAllNodes(hasText("➡️ 专业组：第101组")).fetchSemanticsNodes().size)
    }
}
