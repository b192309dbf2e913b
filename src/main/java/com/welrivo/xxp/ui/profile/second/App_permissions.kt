/*
 * Shows a fixed HTML page listing the app's Android permissions and their purposes, inside a
 * WebView embedded in Compose. The AndroidView factory creates the WebView, sets its zoom and
 * viewport options, and then loads the inline HTML string.
 */
package com.welrivo.xxp.ui.profile.second

import android.webkit.WebView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController

@Composable
fun App_permissions(navController: NavHostController) {
    // AndroidView calls the factory only when it first creates the view, so the WebView is
    // configured and the page loaded once, not on each recomposition.
    AndroidView(factory = { context ->
        WebView(context).apply {
            settings.javaScriptEnabled = true
            // With zoom support and built-in controls on, pinch-to-zoom works, and turning off
            // displayZoomControls hides the on-screen zoom buttons.
            settings.setSupportZoom(true)
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            // useWideViewPort makes the WebView honor the page's viewport meta tag
            // (width=device-width), and overview mode zooms out so the page fits the screen width.
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            // Raw triple-quoted string, so the quotes and CSS need no escaping: a Chinese
            // disclosure section, then ten numbered permissions, each giving its manifest name,
            // what it does and why it is used.
            val html = """
        <html>

<head>
    <title>应用权限/隐私权限</title>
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
    <h1>隐私权限</h1>
    <p>1.为保障校小评能实现与安全稳定运行之目的，我们可能会申请或使用操作系统的相关权限；

        2.为保障你的知情权，我们通过下列列表将产品可能申请、使用的相关操作系统权限进行展示，你可以根据实际需要对相关权限进行管理；

        3.根据产品的升级，申请、使用权限的类型与目的可能会有变动，我们将及时根据这些变动对列表进行调整，以确保你及时获悉权限的申请与使用情况；

        4.请你知悉，我们为业务与产品的功能与安全需要，我们可能也会使用第三方SDK，这些第三方也可能会申请或使用相关操作系统权限；

        5.在使用产品的过程中，你可能会使用第三方开发的H5页面或小程序，这些第三方开发开发的插件或小程序也可能因业务功能所必需而申请或使用相关操作系统权限;</p>


    <h1>安卓操作系统应用权限列表</h1>
    <p>1.读取SD卡中的内容（读取存储空间/照片权限）android.permission.READ_EXTERNAL_STORAGE

        权限功能说明：提供读取手机储存空间内数据的功能

        使用场景与目的：允许App读取存储中的图片等内容，主要用于帮助您编辑歌单信息，更换封面等功能
    </p>
    <p>2.写入/删除SD卡中的内容（写入/删除/存储空间/照片权限）android.permission.WRITE_EXTERNAL_STORAGE

        权限功能说明：提供写入外部储存功能

        使用场景与目的：允许App向存储中写入图片等内容，主要用于帮助您保存头像等功能
    </p>
    <p>3.访问大致地理位置信息 android.permission.ACCESS_COARSE_LOCATION

        权限功能说明：通过网络位置信息（例如基站和WLAN）获取大致地理位置信息

        使用场景与目的：用于完成基于地理位置的服务，如用户资料设置等功能</p>
    <p>4.访问精确地理位置信息 android.permission.ACCESS_FINE_LOCATION

        权限功能说明：通过全球定位系统（GPS）和网络位置信息（例如基站和WLAN）获取精准地理位置信息

        使用场景与目的：用于完成基于地理位置的服务，如用户资料设置等功能</p>
    <p>5.录音 android.permission.RECORD_AUDIO

        权限功能说明：使用麦克风录制音频

        使用场景与目的：用于帮助您完成音视频信息发布、完成搜索（语音转语义）等需要使用该权限的相关功能（如有）
    </p>
    <p>6.拍摄照片和视频 android.permission.CAMERA

        权限功能说明：使用拍摄照片和视频

        使用场景与目的：用于帮助您拍摄照片作为头像，或更换歌单封面等需要使用该权限的相关功能
    </p>
    <p>7.访问所有应用软件列表 android.permission.QUERY_ALL_PACKAGES

        权限功能说明：读取您的应用软件列表

        使用场景与目的：用于预防恶意程序、维护服务正常运行、保障您的帐号安全，并为您提供推荐等更优质的服务体验</p>
    <p>8.读取日历 android.permission.READ_CALENDAR

        权限功能说明：读取系统中的日历活

        使用场景与目的：用于帮助您设置、完成预约提醒等功能
    </p>
    <p>9.编辑日历 android.permission.WRITE_CALENDAR

        权限功能说明：添加或修改系统中的日历活动

        使用场景与目的：用于帮助您设置、完成预约提醒等功能
    </p>
    <p>10. NFC识别 android.permission.NFC

        权限功能说明：访问NFC硬件
        使用场景与目的：帮助你通过NFC功能识别证件信息进行实名认证</p>


</body>

</html>
    """
            // Declaring UTF-8 lets the Chinese text decode correctly; the base URL is null because
            // the page refers to no relative resources.
            loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }
    }, modifier = Modifier.fillMaxSize())
}
