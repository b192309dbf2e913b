/*
 * Plays a video from a URL inline inside a 16:9 Compose box, with media3 reads routed through a
 * disk cache under the app cache directory. The ExoPlayer is built once and seeded from
 * VideoPlayerState, and a polling loop keeps that state current while the player lives. The
 * full-screen button saves the state, pauses, and starts FullScreenVideoActivity. On an OK result,
 * the returned position and playing flag are applied back to both the state and the inline player.
 */
package com.welrivo.xxp.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import com.welrivo.xxp.App
import java.io.File
import kotlinx.coroutines.delay

@OptIn(UnstableApi::class)
@Composable
fun ExoVideoPlayer(
    url: String,
    videoPlayerState: VideoPlayerState,
    onEnterFullScreen: () -> Unit   // 点击后外部逻辑（可能不用）
) {
    val context = LocalContext.current
    // Rebuilt on every recomposition, but the player reads it only inside remember, so only the
    // first composition's factory is used.
    val cacheDir = File(App.instance.cacheDir, "media3_cache")
    val cacheDataSourceFactory = CacheDataSource.Factory()
        .setCache(CacheManager.getCache(cacheDir))
        .setUpstreamDataSourceFactory(DefaultDataSource.Factory(context))
        .setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

    // With no key, the player keeps the first url and state it saw until this composable leaves
    // composition.
    val player = remember {
        ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(cacheDataSourceFactory))
            .build()
            .apply {
                setMediaItem(MediaItem.fromUri(Uri.parse(url)))
                prepare()
                playWhenReady = videoPlayerState.isPlaying
                // Seeking after prepare resumes from the saved state. For example, a
                // currentPosition of 12000 restarts playback at 12 seconds.
                seekTo(videoPlayerState.currentPosition)
            }
    }

    // 每100ms更新播放状态
    LaunchedEffect(player) {
        // Runs until the composition leaves, when cancellation at delay ends the loop. The state
        // then lags the player by at most about 100 ms.
        while (true) {
            videoPlayerState.currentPosition = player.currentPosition
            videoPlayerState.isPlaying = player.isPlaying
            delay(100)
        }
    }

    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Missing extras default to 0 and false, so the video restarts from the beginning,
            // paused.
            val position = result.data?.getLongExtra("currentPosition", 0L) ?: 0L
            val playing = result.data?.getBooleanExtra("isPlaying", false) ?: false

            // Any other result code skips this block, leaving the player paused where the click
            // left it.
            videoPlayerState.currentPosition = position
            videoPlayerState.isPlaying = playing

            player.seekTo(position)
            player.playWhenReady = playing
        }
    }

    // 生命周期释放资源
    DisposableEffect(Unit) {
        onDispose {
            player.release()
            // Cleared after release so a kept state never reports playback from a released player.
            videoPlayerState.isPlaying = false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(16 / 9f)
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    this.player = player
                    useController = true      // 小窗使用自带控制条
                    setShowFastForwardButton(false)
                    setShowRewindButton(false)
                    setShowPreviousButton(false)
                    setShowNextButton(false)
                }
            },
            modifier = Modifier.matchParentSize()
        )

        IconButton(
            onClick = {
                // 保存播放屏状态
                videoPlayerState.currentPosition = player.currentPosition
                videoPlayerState.isPlaying = player.isPlaying
                player.pause()

                val intent = Intent(context, FullScreenVideoActivity::class.java).apply {
                    putExtra("videoUrl", url)
                    putExtra("videoPlayerState", videoPlayerState)
                }
                launcher.launch(intent)
            },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp)
                .size(48.dp)
                .background(Color.Black.copy(alpha = 0.5f), shape = CircleShape)
        ) {
            Icon(Icons.Filled.Fullscreen, null, tint = Color.White)
        }
    }
}
