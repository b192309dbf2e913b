/*
 * Request body carrying a new post's text, author, school and device.
 */
package com.welrivo.xxp.network.post

data class PostRequest(
    val school_id: Int,
    val user_id: Int,
    val title: String,
    val content: String,
    val device_model: String,
)
