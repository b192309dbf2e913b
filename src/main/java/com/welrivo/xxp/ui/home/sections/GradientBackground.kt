/*
 * Paints the given brush over all the space its parent allows; it holds no content, so siblings
 * placed after it draw on top.
 */
package com.welrivo.xxp.ui.home.sections

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush

/** Fills the enclosing card with the brush (drawn under the card's icon and text). */
@Composable
fun GradientBackground(gradient: Brush) {
    Box(modifier = Modifier.fillMaxSize().background(gradient))
}
