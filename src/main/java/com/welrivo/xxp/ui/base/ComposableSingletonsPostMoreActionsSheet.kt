/*
 * Defines label and title composables as top-level values, so the sheet and its dialog reuse one
 * lambda instance each.
 */
package com.welrivo.xxp.ui.base

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

// Button labels and titles used by the post "more actions" sheet and its report dialog.
internal val reportActionLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("\ud83d\udea8 \u4e3e\u62a5", fontSize = 16.sp)
}

internal val favoriteActionLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("\u2b50 \u6536\u85cf", fontSize = 16.sp)
}

internal val deletePostActionLabel: @Composable RowScope.() -> Unit = @Composable {
    // Red is the only colour difference among the three 16.sp action labels.
    Text("\ud83d\uddd1 \u5220\u9664\u5e16\u5b50", color = Color.Red, fontSize = 16.sp)
}

internal val sheetCancelLabel: @Composable RowScope.() -> Unit = @Composable {
    // Gray and the default font size set cancel apart from the actions.
    Text("\u53d6\u6d88", color = Color.Gray)
}

internal val reportSubmitLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("\u63d0\u4ea4")
}

internal val reportCancelLabel: @Composable RowScope.() -> Unit = @Composable {
    Text("\u53d6\u6d88")
}

/**
 * No receiver here, so this fits a plain () -> Unit title slot.
 */
internal val reportDialogTitle: @Composable () -> Unit = @Composable {
    Text("\u8bf7\u9009\u62e9\u4e3e\u62a5\u539f\u56e0\uff08\u53ef\u591a\u9009\uff09")
}
