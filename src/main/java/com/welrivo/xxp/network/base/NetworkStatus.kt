/*
 * Kinds of network failure that NetworkStatusManager broadcasts to the app.
 */
package com.welrivo.xxp.network.base

sealed class NetworkStatus {
    object NoConnection : NetworkStatus()
    object Timeout : NetworkStatus()
    object ServerError : NetworkStatus() // 5xx
    object Unauthorized : NetworkStatus() // 401
    data class Unknown(val message: String?) : NetworkStatus()
}
