/*
 * Holds two copy-button labels as shared lambdas with a RowScope receiver, which fits a Button's
 * content slot; both render the same "复制" text.
 */
package com.welrivo.xxp.ui.yxk.sections

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Labels are object vals, so each lambda instance is created once.
 */
internal object ComposableSingletonsAdditionalInfoCard {
    val secondCopyButtonLabel: @Composable RowScope.() -> Unit = {
        Text("复制")
    }

    val firstCopyButtonLabel: @Composable RowScope.() -> Unit = {
        Text("复制")
    }
}
