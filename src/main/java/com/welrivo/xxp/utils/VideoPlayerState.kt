/*
 * Mutable playback flag and position, defaulting to stopped at zero.
 */
package com.welrivo.xxp.utils

import java.io.Serializable

data class VideoPlayerState(
    var isPlaying: Boolean = false,
    var currentPosition: Long = 0L
) : Serializable
