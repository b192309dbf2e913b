/*
 * Wraps the single imageUrl string returned after an image upload.
 */
package com.welrivo.xxp.network.post

data class UploadImageResponse(
    val imageUrl: String
)
