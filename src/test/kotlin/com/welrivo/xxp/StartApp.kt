/*
 * Runs a cold start end to end so a person can look at the result. TestBackend.ready prepares the
 * prefs and the stub server. SplashActivity is then built, and the intent it tried to start is
 * replayed as a MainActivity launch. Once Compose is idle, every semantics root is walked for
 * texts and content descriptions, and the decor view is drawn into a bitmap that is written out as
 * a PNG. The fixed qualifiers give the screen, and so the screenshot, the same size on every run.
 */
package com.welrivo.xxp

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start: the launcher SplashActivity under Robolectric against stubs/backend, then the
 * activity it starts; prints the texts on screen and saves target/screenshots/start.png.
 * Run with: mvn -B test -Dtest=StartApp (not part of the default test run).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        TestBackend.ready()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Robolectric does not really start the next activity. The shadow only records the intent,
        // which is replayed below, so its extras (launch_status among them) reach MainActivity
        // exactly as the splash set them.
        val next = shadowOf(splash).nextStartedActivity
        println("SplashActivity started ${next.component?.className} launch_status=${next.getStringExtra("launch_status")}")
        ActivityScenario.launch<MainActivity>(next).onActivity { activity ->
            compose.waitForIdle()
            // Each root is walked depth-first. A node adds its Text entries, then its content
            // descriptions, then its children's results, so the printed order follows the tree.
            val texts = compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
                fun walk(n: androidx.compose.ui.semantics.SemanticsNode): List<String> =
                    (n.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
                        (n.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList()) +
                        n.children.flatMap { walk(it) }
                walk(root)
            }
            println("Screen shows: " + texts.joinToString(" | "))
            val root = activity.window.decorView
            // ARGB_8888 keeps full colour. The size is the decor view's laid-out size, so with
            // w360dp at xhdpi (density 2) the width comes out at 720 px.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The screenshot.dir system property overrides the output folder. mkdirs creates the
            // folder when it is missing, and the quality value of 100 has no effect on PNG, which
            // is lossless.
            val out = File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png")
            out.parentFile.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${out.absolutePath}")
        }
    }
}
