/*
 * Shows the user agreement as a full-screen WebView inside Compose, loading an inline HTML page
 * with a title and styles but an empty body. The factory builds and configures the WebView once,
 * and no update block changes it afterwards.
 */
package com.welrivo.xxp.ui.profile.second

import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController

@Composable
fun User_agreement(navController: NavHostController) {
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { context ->
            WebView(context).apply {
                // Settings are applied before the content loads, so zoom and viewport handling
                // already apply to the first render.
                settings.apply {
                    javaScriptEnabled = true
                    setSupportZoom(true)
                    builtInZoomControls = true // 启用缩放控件
                    displayZoomControls = false // 不显示默认的缩放控件
                    loadWithOverviewMode = true // 自适应屏幕
                    useWideViewPort = true // 支持viewport属性
                }
                // With a null base URL the page loads as about:blank, so relative links or
                // resources would not resolve; UTF-8 is declared so the Chinese title and heading
                // decode correctly.
                loadDataWithBaseURL(
                    null,
                    """
        <html>

<head>
    <title>用户协议</title>
    <meta name="viewport" content="width=device-width, initial-scale=1.0">
    <style>
        body {
            font-family: Arial, sans-serif;
            margin: 16px;
            line-height: 1.6;
        }

        h1 {
            color: #000;
            font-size: 24px;
        }

        p {
            color: #555;
            font-size: 16px;
        }

        ul {
            padding-left: 20px;
        }

        li {
            margin-bottom: 8px;
        }
    </style>
</head>

<body>
    <h1>用户协议</h1>
    

</body>

</html>
    """,
                    "text/html",
                    "UTF-8",
                    null
                )
            }
        }
    )
}
