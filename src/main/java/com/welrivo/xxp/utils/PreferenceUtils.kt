/*
 * Keeps one boolean flag in the private SharedPreferences file app_prefs. Reads default to false,
 * so a fresh install reports the dialog as not yet shown.
 */
package com.welrivo.xxp.utils

import android.content.Context
import androidx.core.content.edit

/** Whether the first-launch permission dialog has been answered (kept beside the privacy choice in "app_prefs"). */
object PreferenceUtils {
    private const val FILE_NAME = "app_prefs"
    private const val KEY_PERMISSION_DIALOG_SHOWN = "permission_dialog_shown"

    fun isPermissionDialogShown(context: Context): Boolean =
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getBoolean(KEY_PERMISSION_DIALOG_SHOWN, false)

    fun setPermissionDialogShown(context: Context, shown: Boolean) {
        // commit = true writes synchronously, so the flag is stored before the call returns.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit(commit = true) {
            putBoolean(KEY_PERMISSION_DIALOG_SHOWN, shown)
        }
    }
}
