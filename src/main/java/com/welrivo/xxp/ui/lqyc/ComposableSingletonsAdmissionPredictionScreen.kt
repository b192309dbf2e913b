package com.welrivo.xxp.ui.lqyc

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each lambda is created once in this object, so every caller shares the same instance.
 */
internal object ComposableSingletonsAdmissionPredictionScreen {
    // Label text for the exam score
    val scoreLabel: @Composable () -> Unit = {
        Text("高考分数")
    }

    // Content of the predict button
    val predictButtonContent: @Composable RowScope.() -> Unit = {
        Text("立即预测")
    }
}
