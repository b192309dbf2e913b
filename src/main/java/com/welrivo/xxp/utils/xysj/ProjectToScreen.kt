package com.welrivo.xxp.utils.xysj

import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.tan
import kotlin.ranges.coerceIn

/**
 * 把 (yaw, pitch) 投影到屏幕坐标。yaw 与 camYaw 相同时对应屏幕水平中心（yaw 右正，屏幕 x 右增）。
 * pitch 作用于垂直方向：上下各 fovDeg/2，pitch=-fovDeg/2 对应屏幕顶、pitch=+fovDeg/2 对应屏幕底。
 */
fun projectToScreen(
    yaw: Float,
    pitch: Float,
    camYaw: Float,
    camPitch: Float,
    fovDeg: Float,
    width: Int,
    height: Int,
): Triple<Float, Float, Boolean> {
    fun rad(x: Float) = Math.toRadians(x.toDouble())
    val dYaw = rad(yaw - camYaw)
    val dPitch = rad(pitch - camPitch)
    val fovRad = rad(fovDeg)
    val aspect = width.toFloat() / height

    val tanX = tan(dYaw)
    val tanY = tan(dPitch)
    val halfFovV = fovRad / 2
    // fovDeg is the vertical field of view (as in perspectiveM), and s and t below map onto the
    // screen exactly these angles: a 90° fov on 1000x500 gives 45° up and down and
    // atan(2) ≈ 63.4° left and right.
    val inView = abs(dYaw) <= atan(tan(halfFovV) * aspect) && abs(dPitch) <= halfFovV

    // Clamped to 0..1, so points outside the view pin to the screen edge and only inView tells
    // them apart.
    val s = (tanX / tan(halfFovV) / aspect / 2 + 0.5).coerceIn(0.0, 1.0)
    val t = (tanY / tan(halfFovV) / 2 + 0.5).coerceIn(0.0, 1.0)
    return Triple((s * width).toFloat(), (t * height).toFloat(), inView)
}
