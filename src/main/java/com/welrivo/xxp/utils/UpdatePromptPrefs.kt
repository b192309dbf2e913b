/*
 * Stores the update-prompt dismissal as an absolute expiry time in milliseconds.
 */
package com.welrivo.xxp.utils

import android.content.Context

/**
 * "升级弹窗" 偏好：记录用户是否在 72 小时内点击"不再提示"，到期自动恢复。
 */
object UpdatePromptPrefs {
    fun isDismissed(context: Context): Boolean {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // With no stored time the value is 0, which lies in the past, so the prompt counts as not
        // dismissed.
        val until = sp.getLong(KEY_DISMISS_UNTIL, 0L)
        return System.currentTimeMillis() < until
    }

    fun dismiss72Hours(context: Context) {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        // 72 hours is 259,200,000 ms; the L suffixes keep the product in Long.
        val until = System.currentTimeMillis() + 72L * 60L * 60L * 1000L
        sp.edit().putLong(KEY_DISMISS_UNTIL, until).apply()
    }

    fun clearDismiss(context: Context) {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        sp.edit().remove(KEY_DISMISS_UNTIL).apply()
    }
}
