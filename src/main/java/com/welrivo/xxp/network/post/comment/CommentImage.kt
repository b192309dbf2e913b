/*
 * Wraps one image URL, listed by both comments and replies.
 */
package com.welrivo.xxp.network.post.comment

data class CommentImage(
    val imageUrl: String
)
