package com.welrivo.xxp.ui.xysj

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavController
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrivo.xxp.MainActivity
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.network.base.ApiResp
import com.welrivo.xxp.network.reponse.LoginResponse
import com.welrivo.xxp.network.request.LoginRequest
import com.welrivo.xxp.network.yxk.SchoolVrGroup
import com.welrivo.xxp.network.yxk.VrImage
import com.welrivo.xxp.ui.yxk.PanoramaGLSurfaceView
import com.welrivo.xxp.ui.yxk.PanoramaRenderer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** Log-in, navigation and panorama helpers shared by the campus VR tests. */
internal object VrTestSupport {
    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val gson = Gson()
    private val http = OkHttpClient()

    private fun post(path: String, body: Any): String =
        http.newCall(
            Request.Builder().url(TestBackend.server.baseUrl() + path)
                .post(gson.toJson(body).toRequestBody("application/json".toMediaType())).build()
        ).execute().use { it.body!!.string() }

    /** Logs in at the stub's user/login and stores what LoginViewModel.saveUserInfo stores. */
    fun logIn(phone: String) {
        TestBackend.ready().addUser(phone, "demo1234")
        val resp: ApiResp<LoginResponse> =
            gson.fromJson(post("user/login", LoginRequest(phone, "demo1234")), object : TypeToken<ApiResp<LoginResponse>>() {}.type)
        val user = resp.data!!
        context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit().apply {
            putString("access_token", "Bearer ${user.accessToken}")
            putString("refresh_token", user.refreshToken)
            putString("user_info", gson.toJson(user))
            putString("vip", user.vip)
            putString("vip_type", user.vipType)
            putString("vip_expiration_time", user.vipExpirationTime)
            putString("vip_key", user.vipKey)
            putLong("id", user.id)
            commit()
        }
    }

    /** The scenes of one school as the server lists them. */
    fun scenesOf(schoolCode: String): ArrayList<VrImage> {
        val resp: ApiResp<List<SchoolVrGroup>> =
            gson.fromJson(post("yxk/getAllVrImages", emptyMap<String, Any>()), object : TypeToken<ApiResp<List<SchoolVrGroup>>>() {}.type)
        return ArrayList(resp.data!!.first { it.schoolCode == schoolCode }.vrImages)
    }

    /**
     * MainActivity opened on a route of its NavHost (home below it), the way NavController follows a
     * deep link: the ids are the graph's (0, it has no route) and the route's destination id.
     */
    fun mainOn(route: String): Intent = Intent(context, MainActivity::class.java)
        .putExtra("launch_status", "VALID")
        .putExtra(NavController.KEY_DEEP_LINK_IDS, intArrayOf(0, "android-app://androidx.navigation/$route".hashCode()))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

    private fun glViews(root: View): List<PanoramaGLSurfaceView> = when (root) {
        is PanoramaGLSurfaceView -> listOf(root)
        is ViewGroup -> (0 until root.childCount).flatMap { glViews(root.getChildAt(it)) }
        else -> emptyList()
    }

    private fun rendererOf(view: PanoramaGLSurfaceView): PanoramaRenderer =
        PanoramaGLSurfaceView::class.java.getDeclaredField("renderer").apply { isAccessible = true }.get(view) as PanoramaRenderer

    /**
     * OpenGL does not run under Robolectric (GL calls do nothing), so the GL thread never draws:
     * this runs one frame of each panorama's renderer by hand, which reports where its markers are.
     */
    fun drawFrame(root: View) {
        glViews(root).forEach { view ->
            val renderer = rendererOf(view)
            renderer.onSurfaceChanged(null, view.width, view.height)
            renderer.onDrawFrame(null)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Drags the panorama so the view turns right by [degrees] (left when negative) at the starting zoom. */
    fun turn(root: View, degrees: Float) {
        val view = glViews(root).single()
        // The renderer starts with a 75° field of view spread over the view's height.
        val dx = -degrees * view.height / 75f
        val t = SystemClock.uptimeMillis()
        val x = view.width / 2f
        val y = view.height / 2f
        listOf(
            MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0),
            MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y, 0),
            MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0),
        ).forEach { view.onTouchEvent(it); it.recycle() }
        drawFrame(root)
    }
}
