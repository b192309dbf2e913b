package com.welrivo.xxp.utils

import android.content.Context
import android.net.Uri
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

object FileUtils {
    // 将 Uri 指向的内容复制到缓存文件, 并构建 multipart 表单部分
    fun uriToMultipart(uri: Uri, context: Context): MultipartBody.Part {
        // The file name is fixed, so each call overwrites the previous copy.
        val file = File(context.cacheDir, "avatar.jpg")
        // If no stream can be opened, the part is returned with an empty value and no file.
        val inputStream = context.contentResolver.openInputStream(uri)
            ?: return MultipartBody.Part.createFormData("file", "")
        file.outputStream().use { outputStream ->
            inputStream.use { it.copyTo(outputStream) }
        }

        val requestFile = file.asRequestBody("image/jpeg".toMediaTypeOrNull())
        return MultipartBody.Part.createFormData(
            "file",
            file.name,
            requestFile
        )
    }

    // 获取文件大小 (以字节为单位)
    fun getFileSize(context: Context, uri: Uri): Long {
        val inputStream = context.contentResolver.openInputStream(uri)
        // Every byte is counted, as available() is only an estimate. A null stream counts as 0
        // bytes, so that URI passes the size check.
        return inputStream?.use { stream ->
            val buffer = ByteArray(8192)
            var total = 0L
            var read: Int
            while (stream.read(buffer).also { read = it } != -1) total += read
            total
        } ?: 0L
    }

    // 检查文件大小是否不超过 maxSizeInMB (默认 1MB)
    fun isFileSizeValid(context: Context, uri: Uri, maxSizeInMB: Int = 1): Boolean {
        val size = getFileSize(context, uri)
        // With the default of 1, the limit is 1 048 576 bytes.
        val maxSize = maxSizeInMB * 1024 * 1024 // 转换为字节
        return size <= maxSize
    }
}
