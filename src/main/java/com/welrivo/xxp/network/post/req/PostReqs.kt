/*
 * Request bodies for the post endpoints. The create and image-bind bodies reuse the older classes
 * under new names, so each pair of names refers to one type.
 */
package com.welrivo.xxp.network.post.req

import com.welrivo.xxp.network.post.PostImageRequest
import com.welrivo.xxp.network.post.PostRequest

/** The create-post body is the older snake_case [PostRequest]. */
typealias CreatePostReq = PostRequest

/** The bind-image body is the older snake_case [PostImageRequest]. */
typealias CreatePostImageReq = PostImageRequest

/**
 * pageNo and pageSize pick one page of the posts for the given school, as seen by the given user.
 */
data class GetPostsReq(val schoolId: Int, val userId: Int, val pageNo: Int, val pageSize: Int)

data class LikePostReq(val postId: Int, val userId: Int)

data class DeletePostReq(val postId: Int, val userId: Int)

data class GetPostDetailReq(val postId: Int, val userId: Int)
