/*
 * Looks up the platform's android dimen resources by name and converts their pixel sizes to dp.
 */
package com.welrivo.xxp.utils

import android.content.Context
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** System bar sizes, read from the platform dimensions, in dp. */
object WindowUtils {
    private fun dimenDp(context: Context, name: String): Dp {
        val res = context.resources
        val id = res.getIdentifier(name, "dimen", "android")
        // Pixels are divided by density, so 72 px at density 3.0 gives 24.dp; a missing resource
        // (id 0) yields 0.dp rather than throwing.
        return if (id > 0) (res.getDimensionPixelSize(id) / res.displayMetrics.density).dp else 0.dp
    }

    fun getStatusBarHeight(context: Context): Dp = dimenDp(context, "status_bar_height")

    fun getNavigationBarHeightDp(context: Context): Dp = dimenDp(context, "navigation_bar_height")

    fun getNavigationBarHalfHeightDp(context: Context): Dp = getNavigationBarHeightDp(context) / 2
}
