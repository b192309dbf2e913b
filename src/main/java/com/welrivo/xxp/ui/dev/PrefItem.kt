package com.welrivo.xxp.ui.dev

/**
 * Private to this file; every value is held as a String whatever its type.
 */
private data class PrefItem(val key: String, val type: String, val value: String)
