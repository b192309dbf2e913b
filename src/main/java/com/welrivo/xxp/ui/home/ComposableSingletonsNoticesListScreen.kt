/*
 * Supplies the fixed slot content for NoticesListScreen: the top bar title, the back and refresh
 * icons, and the retry button's label. The screen wraps them in buttons that carry their own click
 * handlers.
 */
package com.welrivo.xxp.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * These lambdas capture nothing, so each instance here is created once and shared across every
 * recomposition.
 */
internal object ComposableSingletonsNoticesListScreen {
  val noticesListTitle: @Composable () -> Unit = @Composable {
        Text(text = "公告列表")
  }

  val backIcon: @Composable () -> Unit = @Composable {
        // These content descriptions are what screen readers announce for the icon buttons.
        Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "返回")
  }

  val refreshIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Refresh, contentDescription = "刷新")
  }

  /**
   * The RowScope receiver means this fits only content slots laid out as a row.
   */
  val retryLabel: @Composable RowScope.() -> Unit = @Composable {
        Text(text = "重试")
  }
}
