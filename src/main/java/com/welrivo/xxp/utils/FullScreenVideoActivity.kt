/*
 * Shows a video full screen in forced landscape, resuming from the playback state passed in the
 * launching intent, and hands the player's final position and playing flag back to the caller as
 * the activity result when the player's exit callback fires.
 */
package com.welrivo.xxp.utils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier

class FullScreenVideoActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 强制横屏
        requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        // 获取传递过来的视频播放状态
        val videoUrl = intent.getStringExtra("videoUrl") ?: ""
        // A missing extra or one of another type makes the cast yield null, so playback starts
        // from a new default VideoPlayerState.
        val videoPlayerState = intent.getSerializableExtra("videoPlayerState") as? VideoPlayerState
            ?: VideoPlayerState()

        setContent {
            Surface(modifier = Modifier.fillMaxSize()) {
                FullScreenExoVideoPlayer(videoUrl = videoUrl, videoPlayerState = videoPlayerState) { currentPosition, isPlaying ->
                    // 当退出当前 Activity 时，将改变后的视频状态返回
                    val resultData = Intent().apply {
                        putExtra("currentPosition", currentPosition)
                        putExtra("isPlaying", isPlaying)
                    }
                    // The result is set before finish() so that the caller receives it.
                    setResult(Activity.RESULT_OK, resultData)
                    finish()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
