/*
 * Holds one shared composable lambda that draws the Material drop-down arrow, for reuse as an icon
 * slot.
 */
package com.welrivo.xxp.ui.base

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

// Trailing icon shown by the dropdown selector.
internal val dropdownExpandIcon: @Composable () -> Unit = @Composable {
    // The fixed, non-null description lets accessibility services announce the icon.
    Icon(Icons.Default.ArrowDropDown, contentDescription = "\u5c55\u5f00")
}
