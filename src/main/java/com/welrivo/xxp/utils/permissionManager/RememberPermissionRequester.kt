/*
 * Returns a callback that checks whether the given permissions are held, calls onGranted at once
 * if they are, and otherwise launches the system multi-permission request and reacts to its
 * result. The caller's reason string is stored in remembered state before the launch, because the
 * result callback receives only the permission map and must pass that reason to the denial
 * handler. When onDenied is null, the reason is shown as a short Toast. The payload variant also
 * stores a value so it outlasts the round trip to the result.
 */
package com.welrivo.xxp.utils.permissionManager

import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.welrivo.xxp.utils.PermissionUtils

@Composable
fun rememberPermissionRequester(
    onGranted: () -> Unit,
    onDenied: ((String) -> Unit)? = null
): (Array<String>, String) -> Unit {
    val context = LocalContext.current
    // Written just before each launch and read in the result callback, so the handler always sees
    // the reason from the latest request.
    val deniedMsg = remember { mutableStateOf("") }

    val defaultDenied = remember(context) {
        { msg: String -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    }
    val denied = onDenied ?: defaultDenied

    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
        onResult = remember(onGranted, denied) {
            { result: Map<String, Boolean> ->
                val anyDenied = result.values.any { !it }
                if (anyDenied) denied(deniedMsg.value) else onGranted()
            }
        }
    )

    return remember(context, onGranted, launcher) {
        { permissions: Array<String>, reason: String ->
            if (PermissionUtils.checkPermissions(context, permissions)) {
                // Permissions already held skip the launcher, so no system dialog appears.
                onGranted()
            } else {
                deniedMsg.value = reason
                launcher.launch(permissions)
            }
        }
    }
}

// Like rememberPermissionRequester, but hands a payload through to onGranted once permissions are granted.
@Composable
fun <T> rememberPermissionRequesterWithPayload(
    onGranted: (T) -> Unit,
    onDenied: ((String) -> Unit)? = null
): (Array<String>, String, T) -> Unit {
    val context = LocalContext.current
    val deniedMsg = remember { mutableStateOf("") }
    // Holds the payload from the latest launch so that the result callback can pass it to
    // onGranted.
    val pendingData = remember { mutableStateOf<T?>(null) }

    val defaultDenied = remember(context) {
        { msg: String -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() }
    }
    val denied = onDenied ?: defaultDenied

    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestMultiplePermissions(),
        onResult = remember(onGranted, denied) {
            { result: Map<String, Boolean> ->
                val anyDenied = result.values.any { !it }
                if (anyDenied) {
                    denied(deniedMsg.value)
                } else {
                    // Only a non-null stored payload reaches onGranted.
                    pendingData.value?.let { onGranted(it) }
                }
            }
        }
    )

    return remember(context, onGranted, launcher) {
        { permissions: Array<String>, reason: String, payload: T ->
            if (PermissionUtils.checkPermissions(context, permissions)) {
                onGranted(payload)
            } else {
                deniedMsg.value = reason
                pendingData.value = payload
                launcher.launch(permissions)
            }
        }
    }
}
