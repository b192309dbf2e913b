/*
 * Pairs an icon with the tint color used to draw a category.
 */
package com.welrivo.xxp.utils

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class CategoryIconConfig(
	val icon: ImageVector,
	val tint: Color
)
