/*
 * Broadcasts network status events to collectors through one shared flow.
 */
package com.welrivo.xxp.network.base

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

object NetworkStatusManager {
    /**
     * The flow has no replay and no buffer, so an event emitted while nobody collects is dropped.
     */
    private val _networkStatus = MutableSharedFlow<NetworkStatus>()
    val networkStatus: SharedFlow<NetworkStatus> = _networkStatus

    suspend fun emit(status: NetworkStatus) {
        _networkStatus.emit(status)
    }
}
