/*
 * Decodes a URL passed through a navigation route and loads it in a full-screen WebView with
 * JavaScript and DOM storage enabled.
 */
package com.welrivo.xxp.utils

import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/** In-app web page for route webview_screen/{url}; callers pass the url Uri-encoded. */
@Composable
fun WebViewScreen(encodedUrl: String) {
    // The route carries the URL encoded so slashes and query characters survive the route pattern;
    // decoding turns %2F back into /.
    val url = Uri.decode(encodedUrl)
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // A plain WebViewClient keeps followed links inside this WebView instead of
                // handing them to another app.
                webViewClient = WebViewClient()
                loadUrl(url)
            }
        }
    )
}
