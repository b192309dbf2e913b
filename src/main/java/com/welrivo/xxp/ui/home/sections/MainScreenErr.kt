/*
 * Renders a centered recovery screen: one message and one button that hands control back to the
 * caller.
 */
package com.welrivo.xxp.ui.home.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Shown when MainActivity was started without a valid launch status. */
@Composable
fun MainScreenErr(onRestart: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("启动异常，请重新启动应用")
        Spacer(Modifier.height(16.dp))
        // The button does no work of its own; any restart logic lives in the onRestart lambda the
        // caller supplies.
        Button(onClick = onRestart) { Text("重新启动") }
    }
}
