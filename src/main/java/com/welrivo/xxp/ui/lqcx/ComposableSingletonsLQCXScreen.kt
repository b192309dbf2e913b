/*
 * Supplies the fixed text slots for the admission query screen: one plain composable for the
 * search field label and four RowScope lambdas, each rendering a single Text for use as button
 * content.
 */
package com.welrivo.xxp.ui.lqcx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * 录取查询主页中的输入框标签与按钮文字。
 */
@Suppress("ktlint:standard:backing-property-naming")
object ComposableSingletonsLQCXScreen {
    /**
     * Unlike the others it is not RowScope-typed, so it fits a label slot that takes a plain
     * composable lambda.
     */
    @JvmField
    val searchKeywordLabel: @Composable() () -> Unit = { Text("搜索关键字") }

    @JvmField
    val comprehensiveQueryButtonContent: @Composable() RowScope.() -> Unit = { Text("综合查询") }

    @JvmField
    val undergraduateAdmissionButtonContent: @Composable() RowScope.() -> Unit = { Text("本科录取") }

    @JvmField
    val singleEnrollmentButtonContent: @Composable() RowScope.() -> Unit = { Text("单招对口") }

    @JvmField
    val adultExamButtonContent: @Composable() RowScope.() -> Unit = { Text("成人高考") }
}
