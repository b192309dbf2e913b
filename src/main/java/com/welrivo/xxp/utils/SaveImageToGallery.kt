/*
 * Downloads an image URL on the IO dispatcher and writes its bytes through MediaStore into a
 * Pictures subfolder. The outcome is reported on the main thread.
 */
package com.welrivo.xxp.utils

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Downloads [imageUrl] and adds it to the gallery (Pictures/校小评). The callbacks run on the main
 * thread; [onFailure] gets the error text.
 */
fun saveImageToGallery(
    context: Context,
    imageUrl: String,
    onSuccess: () -> Unit,
    onFailure: (String) -> Unit
) {
    // Each call starts its own scope on Dispatchers.IO, and nothing here cancels it, so the work
    // runs to completion even after the caller's screen is gone.
    CoroutineScope(Dispatchers.IO).launch {
        try {
            // The whole image is read into memory before any row is inserted, so a failed download
            // leaves no gallery entry.
            val bytes = URL(imageUrl).openStream().use { it.readBytes() }
            // A URL ending in a.PNG?x=1 gives png; one ending in photo.webp gives webp, which
            // later falls back to jpg; a URL with no dot gives jpg.
            val ext = imageUrl.substringAfterLast('.', "jpg").substringBefore('?').lowercase()
            val name = "xxp_${System.currentTimeMillis()}.${if (ext == "png") "png" else "jpg"}"
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                put(MediaStore.Images.Media.MIME_TYPE, if (ext == "png") "image/png" else "image/jpeg")
                // From Android 10, RELATIVE_PATH places the file; older versions need the folder
                // created and an absolute DATA path instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/校小评")
                } else {
                    @Suppress("DEPRECATION")
                    val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "校小评")
                    dir.mkdirs()
                    @Suppress("DEPRECATION")
                    put(MediaStore.Images.Media.DATA, File(dir, name).path)
                }
            }
            val resolver = context.contentResolver
            // Both null cases become an IOException, so they reach onFailure through the same
            // catch with the same message.
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw IOException("无法写入相册")
            (resolver.openOutputStream(uri) ?: throw IOException("无法写入相册")).use { it.write(bytes) }
            withContext(Dispatchers.Main) { onSuccess() }
        } catch (e: Exception) {
            // Falls back to toString() when the exception has no message, so onFailure never
            // receives null.
            withContext(Dispatchers.Main) { onFailure(e.message ?: e.toString()) }
        }
    }
}
