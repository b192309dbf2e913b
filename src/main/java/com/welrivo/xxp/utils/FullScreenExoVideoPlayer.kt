/*
 * Hosts a Media3 ExoPlayer in a black full-screen Box. The system back gesture and the on-screen
 * exit button share one exit lambda, which reports the live position and playing flag to the
 * caller. The player is created once inside remember and reads through a CacheDataSource over a
 * disk cache in the app cache directory. It is released by a DisposableEffect when the composable
 * leaves composition. The PlayerView is built once in the AndroidView factory and only points at
 * that player; its own controller supplies the playback controls.
 */
package com.welrivo.xxp.utils

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.annotation.OptIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FullscreenExit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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

/**
 * Full-screen player for [FullScreenVideoActivity]: starts [videoUrl] from the position and play state
 * in [videoPlayerState], and on exit (back or the exit button) hands the player's current position
 * and play state to [onExit].
 */
@OptIn(UnstableApi::class)
@Composable
fun FullScreenExoVideoPlayer(
    videoUrl: String,
    videoPlayerState: VideoPlayerState,
    onExit: (currentPosition: Long, isPlaying: Boolean) -> Unit
) {
    val context = LocalContext.current
    // Same media cache as the inline ExoVideoPlayer, so what it has loaded is not fetched again.
    val player = remember {
        val cacheDataSourceFactory = CacheDataSource.Factory()
            .setCache(CacheManager.getCache(File(App.instance.cacheDir, "media3_cache")))
            .setUpstreamDataSourceFactory(DefaultDataSource.Factory(context))
            .setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
        ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(cacheDataSourceFactory))
            .build()
            .apply {
                setMediaItem(MediaItem.fromUri(Uri.parse(videoUrl)))
                prepare()
                // Restores the caller's state after prepare: leaving at 42000 ms while paused
                // reopens paused at 42000 ms.
                playWhenReady = videoPlayerState.isPlaying
                seekTo(videoPlayerState.currentPosition)
            }
    }
    // Reads position and isPlaying when called, not at composition, so the values are those at the
    // moment the user leaves.
    val exit = { onExit(player.currentPosition, player.isPlaying) }

    // Back is intercepted while this composable is shown, so the default back action does not run
    // and leaving depends on what onExit does.
    BackHandler(onBack = exit)

    DisposableEffect(Unit) {
        // Release is tied to leaving composition, not to exit: onExit gets the live values first,
        // and the player is released once the caller removes this content.
        onDispose { player.release() }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        AndroidView(
            factory = { ctx ->
                PlayerView(ctx).apply {
                    this.player = player
                    useController = true
                }
            },
            modifier = Modifier.fillMaxSize()
        )
        IconButton(
            onClick = exit,
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(16.dp)
        ) {
            Icon(Icons.Filled.FullscreenExit, contentDescription = "退出全屏", tint = Color.White)
        }
    }
}
