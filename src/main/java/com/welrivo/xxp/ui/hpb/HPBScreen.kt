/*
 * Shows a full-screen placeholder page with one line of body-large text, centred both vertically
 * and horizontally, and 16 dp of padding around the edges.
 */
package com.welrivo.xxp.ui.hpb

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun HPBScreen() {
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The text is fixed, and the screen takes no parameters and reads no state, so its content
        // never changes.
        Text("HPBScreen，他是一个Jetpack Compose", style = MaterialTheme.typography.bodyLarge)
    }
}
