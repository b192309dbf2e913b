/*
 * Formats the build's version name and code from BuildConfig for display.
 */
package com.welrivo.xxp.utils

import android.content.Context
import com.welrivo.xxp.BuildConfig

object AppInfoUtil {
    /** e.g. "1.6.5 (65)". */
    fun getFullVersionInfo(context: Context): String = "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})"
}
