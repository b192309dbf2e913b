/*
 * Embeds a platform VideoView in Compose as a full-width 16:9 box. It plays url muted once the
 * media is prepared and shows a toast if playback fails.
 */
package com.welrivo.xxp.utils

import android.net.Uri
import android.widget.Toast
import android.widget.VideoView
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun VideoPlayer(url: String) {
    // The composition's context is kept for the error toast, apart from the factory's ctx that
    // builds the view.
    val context = LocalContext.current

    // factory runs once per view instance, so a later change to url does not reach an existing
    // VideoView.
    AndroidView(
        factory = { ctx ->
            VideoView(ctx).apply {
                // Preparation runs asynchronously and reports back on the main thread, so the
                // listeners registered just below are in place when it completes.
                setVideoURI(Uri.parse(url))
                // Volume is set to zero on both channels once the media is prepared, and playback
                // starts.
                setOnPreparedListener { mp ->
                    // Mute the video
                    mp.setVolume(0f, 0f)
                    start()
                }
                setOnErrorListener { _, _, _ ->
                    // Show a toast when playback fails
                    Toast.makeText(context, "视频播放失败", Toast.LENGTH_SHORT).show()
                    // Returning true marks the error as handled. VideoView then shows no dialog of
                    // its own and skips the completion listener.
                    true
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16f / 9f) // Adjust aspect ratio as needed
    )
}
