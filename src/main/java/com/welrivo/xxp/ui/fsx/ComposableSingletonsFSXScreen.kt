/*
 * Defines one top-level composable lambda, usable in a row scope, that shows the fixed label
 * 查询分数线.
 */
package com.welrivo.xxp.ui.fsx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val queryScoreLinesLabel : (@Composable RowScope.() -> Unit) = { ->
    Text("查询分数线")
}
