/*
 * Runs admission prediction against the stub's score-to-rank tables and score lines. Helpers pick
 * values from dropdown menus by clicking their current label and then the option, type a score and
 * press predict. They read the 2024 rank out of the rank card's text. The rank is the value the
 * tests compare: a higher score must give a smaller rank, and a tagged batch needs a matching
 * candidate type and a subject. Checks on the school cards cover the group table and the VR button
 * that starts the panorama activity with that school's images.
 */
package com.welrivo.xxp.ui.lqyc

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.network.yxk.VrImage
import com.welrivo.xxp.ui.launchAtRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Admission prediction (录取预测) against the stub's score→rank tables and score lines. */
// A phone-sized screen: on Robolectric's default 470dp one the floating score pill covers the search button.
@Config(qualifiers = "w400dp-h900dp")
@RunWith(RobolectricTestRunner::class)
class AdmissionPredictionTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The second argument is onAllNodesWithText's substring flag.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Works only while the current label is unique on screen; otherwise onNodeWithText fails.
     */
    private fun choose(current: String, option: String) {
        compose.onNodeWithText(current).performClick()
        compose.onNodeWithText(option).performClick()
    }

    private fun openForm() {
        // The batch selector shows once batches and the province's batch mappings are loaded.
        waitFor("请选择批次")
        // An exact match on this placeholder finds the category selector and not the batch
        // selector.
        waitFor("请选择")
    }

    private fun search(score: String) {
        // The score field is assumed to be the only editable node.
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput(score)
        compose.onNodeWithText("立即预测").performClick()
        // On a later search the old rank still shows, so this returns at once; callers that need
        // the new rank wait for it to change.
        compose.waitUntil(10_000) { rank2024() != null }
    }

    /** The 2024 rank the rank card shows, or null while there is none. */
    private fun rank2024(): Int? = compose.onAllNodes(hasText("🔹 2024 年你排在了", substring = true)).fetchSemanticsNodes()
        .flatMap { it.config[SemanticsProperties.Text] }
        .firstNotNullOfOrNull { Regex("排在了 (\\d+) 名").find(it.text)?.groupValues?.get(1)?.toInt() }

    @Test
    fun scoreWithCategoryAndBatchGivesRankAndRecommendationsByLevel() {
        TestBackend.ready()
        val scenario = launchAtRoute("lqyc")
        openForm()
        choose("请选择", "物理类")
        choose("请选择批次", "本科普通批")
        search("515")
        // Kept for comparison with the rank for a higher score at the end.
        val rank515 = rank2024()!!
        compose.onNodeWithText("📊 位次预测结果").assertExists()
        waitFor("🎯 冲刺 推荐")
        compose.onNodeWithText("🎯 稳妥 推荐").assertExists()
        compose.onNodeWithText("🎯 保底 推荐").assertExists()

        // A school card opens on its group and major table.
        compose.onNodeWithText("🏫 邕州师范学院（G4502）").performScrollTo().performClick()
        waitFor("小学教育")
        compose.onNodeWithText("101组").assertExists()

        // The VR button of a school with campus scenes opens the panorama viewer on them.
        waitFor("共2张")
        compose.onNodeWithText("共2张").performScrollTo().performClick()
        scenario.onActivity { activity ->
            val started = shadowOf(activity).nextStartedActivity
            assertEquals("com.welrivo.xxp.ui.yxk.PanoramaActivity", started.component?.className)
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            val images = started.getSerializableExtra("vr_image_list") as ArrayList<VrImage>
            // Both images in the started activity's extra belong to the school that was opened.
            assertEquals(listOf("G4502", "G4502"), images.map { it.schoolCode })
        }

        search("560")
        // search returns as soon as any rank shows, so this waits for the rank to change.
        compose.waitUntil(10_000) { rank2024() != rank515 }
        // Ranks count from the top, so a higher score gives a smaller number.
        assertTrue("a higher score ranks higher: ${rank2024()} vs $rank515", rank2024()!! < rank515)
    }

    @Test
    fun searchNeedsAScoreAndATagForTheBatchThatNeedsOne() {
        TestBackend.ready()
        launchAtRoute("lqyc")
        openForm()
        choose("请选择", "物理类")
        // 本科提前批 has only tagged mappings (special, sport): an ordinary candidate is not offered it.
        compose.onNodeWithText("请选择批次").performClick()
        compose.onNodeWithText("高职高专普通批").assertExists()
        // The early batch is missing from the menu until a tagged candidate type is chosen.
        compose.onNodeWithText("本科提前批").assertDoesNotExist()
        compose.onNodeWithText("本科普通批").performClick()

        compose.onNodeWithText("立即预测").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("五百")
        // A score that is not a number keeps the button disabled.
        compose.onNodeWithText("立即预测").assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("515")
        compose.onNodeWithText("立即预测").assertIsEnabled()

        // A 专项计划 candidate brings the tag "special", so the early batch is offered and the
        // server ranks the score with it; the subject must be chosen first.
        choose("普通考生", "专项计划")
        // After the candidate type changes, the category selector shows its placeholder again, so
        // the category is picked once more.
        choose("请选择", "物理类")
        choose("请选择批次", "本科提前批")
        // The subject is still unset, so prediction stays disabled.
        compose.onNodeWithText("立即预测").assertIsNotEnabled()
        choose("不区分", "物理")
        compose.onNodeWithText("立即预测").assertIsEnabled().performClick()
        compose.waitUntil(10_000) { rank2024() != null }
        // The rank is shown, but the results area reports no data.
        waitFor("暂无数据")
    }
}
