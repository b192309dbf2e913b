package com.welrivo.xxp.utils

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import androidx.compose.ui.graphics.Color
import androidx.core.graphics.drawable.toBitmap
import androidx.palette.graphics.Palette
import coil.ImageLoader
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * 将给定颜色变暗.
 *
 * 此函数通过将颜色的 RGB 分量乘以一个因子来使其变暗. `factor` 参数控制变暗的程度.值越接近 0, 颜色越暗; 值越接近 1, 颜色越亮.
 *
 * @param factor 变暗因子, 默认为 0.7
 * @return 变暗后的颜色
 */
fun Color.darkenColor(factor: Float = 0.7f): Color {
    // Alpha is kept and only RGB is scaled, e.g. red 0.8 with factor 0.5 becomes 0.4.
    return copy(
        red = this.red * factor,
        green = this.green * factor,
        blue = this.blue * factor
    )
}

/**
 * 从图片 URL 中提取主色调并返回一个变暗的颜色.
 *
 * 此函数使用 Coil 库加载图片, 并使用 Palette 库提取图片的主色调.
 * 它定义了一个 Coil 图片加载监听器, 在图片加载成功时触发主色调提取.
 * 提取到的颜色通过 `darkenColor` 函数变暗, 并通过 Kotlin 协程的 `suspendCancellableCoroutine` 返回.
 *
 * @param context Android 上下文
 * @param imageUrl 图片 URL
 * @return 变暗后的主色调
 */
suspend fun extractDominantColor(context: Context, imageUrl: String): Color = suspendCancellableCoroutine { continuation ->
    val imageLoader = ImageLoader(context)

    Log.d("extractDominantColor", "开始加载图片: $imageUrl")

    val listener = object : ImageRequest.Listener {
        override fun onError(request: ImageRequest, result: ErrorResult) {
            Log.e("extractDominantColor", "图片加载失败:")
            // Resuming here means a failed load still completes the suspended caller, with white.
            continuation.resume(Color.White) // 默认颜色
        }

        override fun onSuccess(request: ImageRequest, result: SuccessResult) {
            Log.d("extractDominantColor", "图片加载成功")
            val bitmap = result.drawable.toBitmap()
            // 打印位图配置
            Log.d("extractDominantColor", "位图配置: ${bitmap.config}")

            // 如果是 HARDWARE 配置, 则转换为软件配置
            val softwareBitmap = if (bitmap.config == Bitmap.Config.HARDWARE) {
                // Palette reads pixels, which a HARDWARE bitmap does not allow, so a mutable
                // software copy is made first.
                Log.d("extractDominantColor", "位图是 HARDWARE 配置，转换为 ARGB_8888")
                // 使用 ARGB_8888 确保支持带透明度的图片
                bitmap.copy(Bitmap.Config.ARGB_8888, true)
            } else {
                Log.d("extractDominantColor", "位图配置无需转换")
                bitmap
            }

            Log.d("extractDominantColor", "开始生成调色板")
            val palette = Palette.from(softwareBitmap).generate()
            val dominantColor = palette.dominantSwatch?.let {
                Log.d("extractDominantColor", "提取到主色调: ${it.rgb}")
                // Each RGB channel is halved, e.g. 0xFF8040 becomes about 0x804020.
                Color(it.rgb).darkenColor(0.5f) // 调整暗 50%
            } ?: run {
                Log.d("extractDominantColor", "未提取到主色调，使用默认颜色")
                // Same white as the error path, left undarkened.
                Color(0xFFFFFFFF) // 默认颜色
            }
            continuation.resume(dominantColor)
        }


        override fun onCancel(request: ImageRequest) {
        }

        override fun onStart(request: ImageRequest) {
        }
    }

    // ORIGINAL loads the full-size image rather than one scaled to a target view.
    val request = ImageRequest.Builder(context)
        .data(imageUrl)
        .size(coil.size.Size.ORIGINAL)
        .listener(listener)
        .build()

    // Loading is asynchronous; the listener resumes the coroutine when it finishes.
    imageLoader.enqueue(request)
}
