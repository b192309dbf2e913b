/*
 * Holds the rating editor page's fixed composable lambdas (title, back icon, image-picker label
 * and close icon), each created once as a property so every use shares the same instance instead
 * of a new lambda per recomposition.
 */
package com.welrivo.xxp.ui.yxk.rating

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * RatingEditorPage 相关的可复用 Composable 单例。
 */
object ComposableSingletonsRatingEditorPage {

    internal val titleText: @Composable () -> Unit = {
        Text("发布学校点评")
    }

    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.Default.ArrowBack, "返回")
    }

    /**
     * The RowScope receiver lets this lambda fill a content slot that expects row content, such as
     * a Material button's.
     */
    internal val pickImagesButtonContent: @Composable RowScope.() -> Unit = {
        Text("选择图片（最多 9 张）")
    }

    internal val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "", tint = Color.White)
    }
}
