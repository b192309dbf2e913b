/*
 * Holds one downloadable file entry, where every field, including downloadCount, is a non-null
 * string.
 */
package com.welrivo.xxp.network.home

data class FileItem(
    val fileType: String,
    val fileName: String,
    val tags: String,
    val downloadCount: String,
    val downloadLink: String
)
