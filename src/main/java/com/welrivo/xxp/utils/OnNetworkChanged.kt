/*
 * Watches the Wi-Fi flag from rememberIsWifiConnected and keeps the last seen value in remembered
 * state, so each change can be reported as a before and after pair.
 */
package com.welrivo.xxp.utils

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.welrivo.xxp.utils.onetouchlogin.rememberIsWifiConnected

/**
 * Calls [onChanged] with the old and the new Wi-Fi state each time the device moves between Wi-Fi
 * and another network. The state seen on entry is not reported.
 */
@Composable
fun OnNetworkChanged(onChanged: (wasWifi: Boolean, nowWifi: Boolean) -> Unit) {
    val isWifi by rememberIsWifiConnected()
    // rememberUpdatedState lets the effect call the newest onChanged without restarting when the
    // caller passes a new lambda.
    val callback by rememberUpdatedState(onChanged)
    val last = remember { mutableStateOf<Boolean?>(null) }
    LaunchedEffect(isWifi) {
        val was = last.value
        last.value = isWifi
        // The first run sees null and only records the value; later runs fire on a flip, so true
        // then false calls callback(true, false).
        if (was != null && was != isWifi) callback(was, isWifi)
    }
}
