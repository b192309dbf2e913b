/*
 * Hosts the speed-test screen, whose entire content comes from one prebuilt composable; unlike its
 * sibling activities, it wraps nothing in MaterialTheme itself.
 */
package com.welrivo.xxp.ui.dev

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable

class NetworkSpeedActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { NetworkSpeedScreen() }
    }
}

/**
 * 网络测速：主题 + 全屏 Surface 中的 WebView 测速页
 */
@Composable
fun NetworkSpeedScreen() {
    ComposableSingletonsNetworkSpeedActivity.themedScreen()
}
