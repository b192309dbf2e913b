/*
 * Hosts a panorama renderer on a GL surface, passing it bitmaps, markers and touch input and
 * asking for a redraw after each change. Marker screen positions reported by the renderer are
 * reposted to the main thread before they reach the caller's callback.
 */
package com.welrivo.xxp.ui.yxk

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import com.welrivo.xxp.network.yxk.VrMarker

class PanoramaGLSurfaceView(context: Context) : GLSurfaceView(context) {
    private val renderer: PanoramaRenderer = PanoramaRenderer(context)
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        // An OpenGL ES 2 context must be requested before setRenderer, which may be called only
        // once.
        setEGLContextClientVersion(2)
        setRenderer(renderer)
        // Continuous mode redraws every frame, so the requestRender calls below matter only if
        // this mode changes.
        renderMode = RENDERMODE_CONTINUOUSLY
    }

    // Allows setting a bitmap after view creation
    fun setBitmap(bitmap: Bitmap) {
        renderer.setTextureBitmap(bitmap)
        requestRender()
    }

    fun setMarkers(list: List<VrMarker>) {
        renderer.setMarkers(list)
        requestRender()
    }

    fun setOnMarkerPositions(cb: ((List<MarkerScreenPos>) -> Unit)?) {
        // Deliver marker positions to the callback on the main thread
        renderer.setOnMarkerPositions { pos ->
            mainHandler.post { cb?.invoke(pos) }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Both detectors see every event, and returning true keeps the rest of each gesture coming
        // to this view.
        renderer.scaleGestureDetector.onTouchEvent(event)
        renderer.handleTouchEvent(event)
        requestRender()
        return true
    }
}
