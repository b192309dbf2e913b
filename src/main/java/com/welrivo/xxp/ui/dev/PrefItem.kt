package com.welrivo.xxp.ui.dev

/**
 * Used by the cache manager screen; every value is held as a String whatever its type.
 */
internal data class PrefItem(val key: String, val type: String, val value: String)
