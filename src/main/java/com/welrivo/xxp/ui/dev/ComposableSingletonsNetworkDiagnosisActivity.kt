/*
 * Keeps the single white back-button label of the network diagnosis screen as one shared lambda,
 * whose RowScope receiver fits a Material3 button's content slot.
 */
@file:Suppress(
    "MagicNumber",
)

package com.welrivo.xxp.ui.dev

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Shared composable lambdas of the network diagnosis screen
internal object ComposableSingletonsNetworkDiagnosisActivity {
    internal val backButton: @Composable RowScope.() -> Unit = {
        Text(
            text = "返回",
            color = Color.White
        )
    }
}
