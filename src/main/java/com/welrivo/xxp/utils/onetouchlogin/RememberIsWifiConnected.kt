package com.welrivo.xxp.utils.onetouchlogin

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * 通过 ConnectivityManager 监听 Wi-Fi 是否连接
 */
@Composable
fun rememberIsWifiConnected(): State<Boolean> {
    val context = LocalContext.current
    val manager = remember {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
    // 用 remember 保存一个 Compose 状态，默认 false
    val connected = remember { mutableStateOf(false) }

    // The Unit key registers the callback once per entry into composition, and it stays registered
    // until onDispose.
    DisposableEffect(Unit) {
        val wifiCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                val caps = manager.getNetworkCapabilities(network)
                // Null capabilities count as not Wi-Fi.
                connected.value = caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
            }

            override fun onLost(network: Network) {
                connected.value = false
            }
        }

        // Only Wi-Fi networks call back, so a mobile network coming or going leaves the state as
        // it is.
        val request = NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()
        manager.registerNetworkCallback(request, wifiCallback)

        // Dispose when leaving composition
        onDispose { manager.unregisterNetworkCallback(wifiCallback) }
    }

    // This reads false until the first callback arrives.
    return connected
}
