/*
 * Builds the network speed screen as three nested lambdas. themedScreen applies MaterialTheme
 * around fullScreenSurface, which fills the available space with a Surface hosting
 * speedTestWebView, and that lambda embeds an Android WebView through AndroidView.
 */
@file:Suppress(
    "MagicNumber",
)

package com.welrivo.xxp.ui.dev

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

// Shared composable lambdas of the network speed screen
internal object ComposableSingletonsNetworkSpeedActivity {
    internal val speedTestWebView: @Composable () -> Unit = {
        AndroidView(
            factory = { context: Context ->
                        WebView(context).apply {
                            // 允许 JavaScript
                            settings.javaScriptEnabled = true

                            // 在 WebView 内导航，不跳转浏览器
                            webViewClient = WebViewClient()

                            // Runs after webViewClient is set, so this first load and its
                            // redirects stay in the WebView.
                            loadUrl("https://app.example/speed")
                        }
                    }
        )
    }

    internal val fullScreenSurface: @Composable () -> Unit = {
        Surface(
            modifier = Modifier
                .fillMaxSize(),
            content = speedTestWebView
        )
    }

    internal val themedScreen: @Composable () -> Unit = {
        MaterialTheme(
            content = fullScreenSurface
        )
    }
}
