/*
 * Copies the content behind a Uri into a new file in the app cache directory and returns it, or
 * null on failure.
 */
package com.welrivo.xxp.utils

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

fun copyUriToTempFile(context: Context, uri: Uri): File? {
	return try {
		// Returns null when the resolver yields no stream or any copy step throws.
		val inputStream: InputStream = context.contentResolver.openInputStream(uri) ?: return null
		// Millisecond timestamp names the file. The .jpg suffix is used whatever the content type.
		val tempFile = File(
			context.cacheDir,
			"rating_${System.currentTimeMillis()}.jpg"
		)
		// The nested use blocks close both streams after the copy, even when copyTo throws.
		FileOutputStream(tempFile).use { outputStream -> inputStream.use { it.copyTo(outputStream) } }
		tempFile
	} catch (e: Exception) {
		null
	}
}
