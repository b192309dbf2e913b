/*
 * Paired 100 ms transitions that slide content up into place from below and back down out of view.
 */
package com.welrivo.xxp.utils

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.tween

/**
 * The offset lambda returns the full height, so content starts one whole height below its final
 * position.
 */
fun slideInFromBottom(): EnterTransition =
	slideInVertically(
		animationSpec = tween(
			durationMillis = 100
		)
	) { it }

fun slideOutToBottom(): ExitTransition =
	slideOutVertically(
		animationSpec = tween(
			durationMillis = 100
		)
	) { it }
