package com.welrivo.xxp.viewmodel.yxk.post

import android.content.Context
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fails with an exception when the Uri cannot be opened, rather than returning an empty file.
 */
private suspend fun Uri.toFile(context: Context): File = withContext(Dispatchers.IO) {
    val resolver = context.contentResolver
    val file = createTempFile(suffix = ".jpg")
    resolver.openInputStream(this@toFile)?.use { input ->
        file.outputStream().use { output -> input.copyTo(output) }
    } ?: throw Exception("无法读取图片")
    file
}
