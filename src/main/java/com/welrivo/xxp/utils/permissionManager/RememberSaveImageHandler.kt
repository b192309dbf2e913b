/*
 * Returns a callback that saves an image URL to the gallery and shows a Toast for success or
 * failure. On TIRAMISU and later it saves at once. On older versions it first asks for
 * WRITE_EXTERNAL_STORAGE through the payload requester and passes the URL as the payload, so the
 * same save runs once the permission is granted.
 */
package com.welrivo.xxp.utils.permissionManager

import android.Manifest
import android.os.Build
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.welrivo.xxp.utils.saveImageToGallery

@Composable
fun rememberSaveImageHandler(): (String) -> Unit {
    val context = LocalContext.current

    val save = remember(context) {
        { imageUrl: String ->
            saveImageToGallery(
                context = context,
                imageUrl = imageUrl,
                onSuccess = {
                    Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show()
                },
                onFailure = { err ->
                    Toast.makeText(context, "保存失败: $err", Toast.LENGTH_SHORT).show()
                }
            )
        }
    }

    val permissionFlow = rememberPermissionRequesterWithPayload<String>(
        onGranted = { imageUrl -> save(imageUrl) },
        onDenied = { msg -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    )

    // Remembered once; keeps the save and permissionFlow from the first composition
    return remember {
        { imageUrl: String ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // No storage permission is requested on this branch.
                save(imageUrl)
            } else {
                // When the permission is denied, the given reason string is shown as a Toast.
                permissionFlow(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    "保存图片需要存储权限",
                    imageUrl
                )
            }
        }
    }
}
