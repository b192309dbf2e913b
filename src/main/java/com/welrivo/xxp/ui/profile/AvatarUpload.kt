/*
 * Turns the picked content URI into a multipart part through FileUtils, then hands it and the user
 * id to the profile view model's avatar upload.
 */
package com.welrivo.xxp.ui.profile

import android.content.Context
import android.net.Uri
import com.welrivo.xxp.utils.FileUtils
import com.welrivo.xxp.viewmodel.profile.UserProfileViewModel

suspend fun uploadAvatarFile(
    uri: Uri,
    context: Context,
    viewModel: UserProfileViewModel,
    userId: Long
) {
    val part = FileUtils.uriToMultipart(uri, context)
    viewModel.uploadAvatar(userId, part)
}
