/*
 * Names the SharedPreferences file and the key holding the update prompt's dismissal deadline.
 */
package com.welrivo.xxp.utils

/**
 * Shared by all UpdatePromptPrefs methods. Renaming either constant loses any deadline already
 * stored.
 */
internal const val KEY_DISMISS_UNTIL = "dismiss_until"

internal const val SP_NAME = "update_prompt_prefs"
