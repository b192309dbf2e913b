/*
 * Holds one shared row-scoped composable lambda that draws a fixed text label, usable as button
 * content.
 */
package com.welrivo.xxp.ui.yxk

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsPanoramaView {
    val retryLabel: @Composable() (RowScope.() -> Unit) =
        { Text("重试") }
}
