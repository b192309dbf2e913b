/*
 * Holds the acknowledge label for DepartmentSection's major dialog, so every recomposition passes
 * the same lambda instance.
 */
package com.welrivo.xxp.ui.yxk.sections

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsDepartmentSection {
    /**
     * RowScope receiver lets this fill a Button's content slot directly.
     */
    val acknowledgeButtonLabel: @Composable RowScope.() -> Unit = {
        Text("知道啦")
    }
}
