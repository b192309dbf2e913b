/*
 * Holds helpers shared by the campus VR and panorama tests: logging a user in on the stub, reading
 * one school's scenes from yxk/getAllVrImages, and driving the PanoramaGLSurfaceView views found
 * in an activity's view tree. Because GL does not run, drawFrame calls each renderer's
 * surface-changed and draw steps by hand and then idles the main looper. turn sends a drag gesture
 * and then draws a frame, so marker positions follow the new view direction.
 */
package com.welrivo.xxp.ui.xysj

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.ui.logInNewUser
import com.welrivo.xxp.network.base.ApiResp
import com.welrivo.xxp.network.yxk.SchoolVrGroup
import com.welrivo.xxp.network.yxk.VrImage
import com.welrivo.xxp.ui.postToStub
import com.welrivo.xxp.ui.yxk.PanoramaGLSurfaceView
import com.welrivo.xxp.ui.yxk.PanoramaRenderer
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** Log-in and panorama helpers shared by the campus VR tests. */
internal object VrTestSupport {
    private val gson = Gson()

    /** Logs in at the stub's user/login through [logInNewUser]. */
    fun logIn(phone: String) {
        TestBackend.ready()
        logInNewUser(phone)
    }

    /** The scenes of one school as the server lists them. */
    fun scenesOf(schoolCode: String): ArrayList<VrImage> {
        // Parses the reply with a TypeToken, so the generic ApiResp and list types survive Gson's
        // type erasure.
        val resp: ApiResp<List<SchoolVrGroup>> =
            gson.fromJson(postToStub("yxk/getAllVrImages", emptyMap<String, Any>()), object : TypeToken<ApiResp<List<SchoolVrGroup>>>() {}.type)
        // Fails if data is null or no group has the code; the list is copied into an ArrayList
        // because the panorama intent sends it as a Serializable extra.
        return ArrayList(resp.data!!.first { it.schoolCode == schoolCode }.vrImages)
    }

    /**
     * Collects every panorama view under root, depth-first.
     */
    private fun glViews(root: View): List<PanoramaGLSurfaceView> = when (root) {
        is PanoramaGLSurfaceView -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { glViews(root.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The field is found by its name, renderer, through reflection, so renaming it breaks this at
     * run time rather than at compile time.
     */
    private fun rendererOf(view: PanoramaGLSurfaceView): PanoramaRenderer =
        PanoramaGLSurfaceView::class.java.getDeclaredField("renderer").apply { isAccessible = true }.get(view) as PanoramaRenderer

    /**
     * OpenGL does not run under Robolectric (GL calls do nothing), so the GL thread never draws:
     * this runs one frame of each panorama's renderer by hand, which reports where its markers are.
     */
    fun drawFrame(root: View) {
        glViews(root).forEach { view ->
            val renderer = rendererOf(view)
            // The view's current size is passed on every frame, so the renderer projects with the
            // size the layout gave it; GL is null because there is no GL context.
            renderer.onSurfaceChanged(null, view.width, view.height)
            renderer.onDrawFrame(null)
        }
        // Runs what the renderer posted to the main thread, so the reported marker positions reach
        // the screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Drags the panorama so the view turns right by [degrees] (left when negative) and [down] degrees down, at the starting zoom. */
    fun turn(root: View, degrees: Float, down: Float = 0f) {
        val view = glViews(root).single()
        // The renderer starts with a 75° field of view spread over the view's height.
        val dx = -degrees * view.height / 75f
        val dy = -down * view.height / 75f
        // All three events share one down time, with the move at +10 ms and the up at +20 ms,
        // forming a single drag.
        val t = SystemClock.uptimeMillis()
        val x = view.width / 2f
        val y = view.height / 2f
        listOf(
            MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0),
            MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0),
            MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0),
        ).forEach { view.onTouchEvent(it); it.recycle() }
        // Draws a frame so the markers move to the new direction before the caller checks them.
        drawFrame(root)
    }
}
