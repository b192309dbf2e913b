/*
 * Turns a content or file Uri into a filesystem path where it can. Storage Access Framework
 * document URIs are sorted by provider authority: external storage, downloads or media. Each kind
 * is mapped to a path or to a MediaStore query. Other content URIs are queried directly, and file
 * URIs return their path. Every lookup goes through getDataColumn, which reads the _data column
 * and returns null when anything fails.
 */
package com.welrivo.xxp.utils

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

object UriUtils {
    fun getFilePath(context: Context, uri: Uri): String? {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            when {
                isExternalStorageDocument(uri) -> {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":")
                    val type = split[0]
                    // Only the primary volume is mapped; other volumes leave the when and end at
                    // return null. For example, docId primary:DCIM/a.jpg gives the external
                    // storage directory plus /DCIM/a.jpg.
                    if ("primary".equals(type, ignoreCase = true)) {
                        return "${Environment.getExternalStorageDirectory()}/${split[1]}"
                    }
                }
                isDownloadsDocument(uri) -> {
                    val id = DocumentsContract.getDocumentId(uri)
                    return when {
                        // A raw: id already holds a path, so raw:/x/y.pdf returns /x/y.pdf.
                        id.startsWith("raw:") -> id.removePrefix("raw:")
                        else -> {
                            val contentUri = Uri.parse("content://downloads/public_downloads")
                            // A non-numeric id leaves downloadUri null, and getDataColumn answers
                            // a null URI with null.
                            val downloadUri = id.toLongOrNull()?.let { contentId ->
                                ContentUris.withAppendedId(contentUri, contentId)
                            }
                            getDataColumn(context, downloadUri, null, null)
                        }
                    }
                }
                isMediaDocument(uri) -> {
                    val docId = DocumentsContract.getDocumentId(uri)
                    val split = docId.split(":")
                    val type = split[0]

                    // For example, docId image:42 queries the images table with _id=42. A type
                    // other than image, video or audio gives a null table and so a null result.
                    val contentUri = when (type) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> null
                    }

                    val selection = "_id=?"
                    val selectionArgs = arrayOf(split[1])
                    return getDataColumn(context, contentUri, selection, selectionArgs)
                }
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            // Content URIs that are not documents are asked for the _data column directly.
            return getDataColumn(context, uri, null, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            return uri.path
        }
        return null
    }

    private fun getDataColumn(
        context: Context,
        uri: Uri?,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)
        try {
            cursor = uri?.let {
                context.contentResolver.query(
                    it,
                    projection,
                    selection,
                    selectionArgs,
                    null
                )
            }
            // Only the first row is read. An empty result, a null URI or any thrown exception
            // yields null, and the finally block closes the cursor in every case.
            if (cursor != null && cursor.moveToFirst()) {
                val columnIndex = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(columnIndex)
            }
        } catch (e: Exception) {
            // 查询失败时返回 null
        } finally {
            cursor?.close()
        }
        return null
    }

    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }
}
