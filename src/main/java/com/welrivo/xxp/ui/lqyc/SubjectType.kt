/*
 * Lists subject tracks, each with a Chinese label and lowercase value.
 */
package com.welrivo.xxp.ui.lqyc

enum class SubjectType(val label: String, val value: String) {
    PHYSICS("物理", "physics"),
    HISTORY("历史", "history"),
    NONE("不区分", "none")
}
