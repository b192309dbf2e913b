/*
 * Checks PanoramaActivity: how a scene card launches it, which markers are in view as the camera
 * turns, and what happens when a marker is tapped. The marker tests stop Compose's clock
 * (autoAdvance = false) and step it with pumpUntil. Each round idles the main looper, advances a
 * frame, draws a panorama frame and advances again, until a condition holds. Markers are checked
 * only by whether their 📍 labels are shown. The screens are mdpi, so one dp is one pixel, and the
 * drags in VrTestSupport.turn use the configured sizes directly.
 */
package com.welrivo.xxp.ui.yxk

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.ui.launchAtRoute
import com.welrivo.xxp.network.yxk.VrImage
import com.welrivo.xxp.ui.xysj.VrTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * The panorama viewer: started from a scene card, it loads the scene's markers; a marker moves
 * to another scene or another school. OpenGL does not draw here: frames are run by hand
 * (VrTestSupport.drawFrame) so the renderer reports where the markers are, and nothing is drawn.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp-mdpi")
class PanoramaTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val server get() = TestBackend.server

    private fun waitForText(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Checks the current tree without waiting, for places where something must be absent right
     * now.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Runs frames by hand until [condition] holds, drawing a panorama frame each time so marker
     * positions stay current. (With Compose's clock left to run by itself, Robolectric sometimes never
     * got idle while a panorama was loading.)
     */
    private fun pumpUntil(root: View, condition: () -> Boolean) {
        // The deadline uses the wall clock, because the Compose clock moves only when this loop
        // advances it.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.mainClock.advanceTimeByFrame()
            VrTestSupport.drawFrame(root)
            compose.mainClock.advanceTimeByFrame()
            if (condition()) return
            // On timeout, the failure message includes the whole semantics tree.
            check(System.currentTimeMillis() < end) { "condition not met in 10 s; screen:\n" + compose.onAllNodes(isRoot()).printToString() }
            // A short real sleep lets the stub's replies arrive on background threads between
            // rounds.
            Thread.sleep(20)
        }
    }

    /**
     * Sends the scene list as a Serializable extra, together with the index of the scene to show
     * first.
     */
    private fun panorama(scenes: ArrayList<VrImage>, index: Int): ActivityScenario<PanoramaActivity> =
        ActivityScenario.launch(
            Intent(context, PanoramaActivity::class.java).putExtra("vr_image_list", scenes).putExtra("vr_image_index", index)
        )

    @Test
    fun aSceneCardStartsThePanoramaWithItsSchoolsScenesAndIndex() {
        TestBackend.ready()
        VrTestSupport.logIn("13900800011")
        server.makeVip("13900800011", 30)
        // Touch mode keeps the search bar from taking focus and opening.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        lateinit var started: Intent
        // The work runs inside onActivity, so the started intent can be read from the same
        // activity's shadow.
        launchAtRoute("xysj").onActivity { activity ->
            waitForText("图书馆")
            compose.onNodeWithText("图书馆").performClick()
            started = shadowOf(activity).nextStartedActivity
        }
        assertEquals(PanoramaActivity::class.java.name, started.component?.className)
        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        val scenes = started.getSerializableExtra("vr_image_list") as ArrayList<VrImage>
        // Only the tapped scene's school is sent, in server order; 图书馆 is the second scene, hence
        // index 1.
        assertEquals(listOf("正门广场", "图书馆", "学生宿舍"), scenes.map { it.scene })
        assertEquals(1, started.getIntExtra("vr_image_index", -1))
    }

    /** A wide screen: 75° from top to bottom, about 114° across. */
    @Test
    @Config(qualifiers = "w800dp-h400dp-mdpi")
    fun theSceneShowsItsMarkersAndASceneMarkerSwitchesToThatScene() {
        TestBackend.ready()
        val markerRequests = server.hits("yxk/getMarkers")
        val clicks = server.hits("yxk/clickMarker")
        // From here on, Compose time moves only inside pumpUntil.
        compose.mainClock.autoAdvance = false
        panorama(VrTestSupport.scenesOf("G4501"), 0).onActivity { activity ->
            val root = activity.window.decorView
            // Waits for both the markers request and the first marker to be shown.
            pumpUntil(root) { server.hits("yxk/getMarkers") > markerRequests && shown("📍 去图书馆") }
            // looking 25° down, 去图书馆 lies 30° above the middle, still within the upper 37.5°
            VrTestSupport.turn(root, 0f, down = 25f)
            pumpUntil(root) { shown("📍 去图书馆") }
            // Turns back to level before turning sideways, so the later angles are measured from
            // the start.
            VrTestSupport.turn(root, 0f, down = -25f)
            // 校训石 lies 60° to the left, out of view until the view is turned there
            assertFalse(shown("📍 校训石"))
            // A 320-px drag to the right on this 400-px-high view (60 × 400 / 75), which turns the
            // view 60° to the left.
            VrTestSupport.turn(root, -60f)
            pumpUntil(root) { shown("📍 校训石") }
            assertFalse(shown("📍 去图书馆"))

            // Turning 95° right after −60° leaves the view 35° right of where it started.
            VrTestSupport.turn(root, 95f)
            pumpUntil(root) { shown("📍 去图书馆") }
            compose.onNodeWithText("📍 去图书馆").performClick()
            // the library scene: its marker 去宿舍 lies 90° to the right, 回到正门 behind
            pumpUntil(root) { server.hits("yxk/clickMarker") > clicks }
            // Each scene's markers are placed relative to that scene's own start, so this turn is
            // measured from the new scene.
            VrTestSupport.turn(root, 90f)
            pumpUntil(root) { shown("📍 去宿舍") }
            // 回到正门 lies behind the view, so it is not shown.
            assertFalse(shown("📍 回到正门"))
        }
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-mdpi")
    fun aSchoolMarkerLoadsThatSchoolsScenesAndAFailedSwitchSaysSo() {
        TestBackend.ready()
        // Compose time moves only inside pumpUntil here too.
        compose.mainClock.autoAdvance = false
        panorama(VrTestSupport.scenesOf("G4502"), 0).onActivity { activity ->
            val root = activity.window.decorView
            pumpUntil(root) { shown("📍 去操场") }
            // 看看桂江理工 lies 120° to the left
            VrTestSupport.turn(root, -120f)
            pumpUntil(root) { shown("📍 看看桂江理工") }

            // The next fetch of the school list fails, so the first switch cannot load the other
            // school.
            server.failNext("yxk/getAllVrImages", 1)
            compose.onNodeWithText("📍 看看桂江理工").performClick()
            // The toast only needs to start with 切换失败.
            pumpUntil(root) { ShadowToast.getTextOfLatestToast()?.startsWith("切换失败") == true }
            // The "going to" overlay must clear after the failure, so that the marker can be
            // tapped again.
            pumpUntil(root) { !shown("正在前往 看看桂江理工 …") }

            compose.onNodeWithText("📍 看看桂江理工").performClick()
            // the other school's first scene, 正门广场, with its marker 去图书馆 35° to the right
            pumpUntil(root) { shown("📍 去图书馆") && !shown("正在前往 看看桂江理工 …") }
            // Only the failure toast was shown; the successful switch added none.
            assertEquals(1, ShadowToast.shownToastCount())
        }
    }
}
