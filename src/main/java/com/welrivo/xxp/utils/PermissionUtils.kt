/*
 * Checks runtime permissions through ContextCompat; an empty array returns true, because all()
 * over no elements is true.
 */
package com.welrivo.xxp.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtils {
    /** True when every permission in the array is granted. */
    fun checkPermissions(context: Context, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
