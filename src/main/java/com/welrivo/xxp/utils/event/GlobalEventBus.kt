/*
 * Broadcasts a signal, with no payload, to any collectors that VIP status changed.
 */
package com.welrivo.xxp.utils.event

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

object GlobalEventBus {
    /**
     * Replay 1: late subscribers still receive the latest signal.
     */
    private val _vipStatusUpdates = MutableSharedFlow<Unit>(replay = 1)
    val vipStatusUpdates: SharedFlow<Unit> = _vipStatusUpdates

    suspend fun notifyVipStatusChanged() {
        _vipStatusUpdates.emit(Unit)
    }
}
