package com.welrivo.xxp.ui.yxk.post

import androidx.compose.runtime.MutableState

/**
 * Image click callback that opens the image previewer at the clicked image.
 */
private class CirclePageImageClick(
    private val previewImages: MutableState<List<String>>,
    private val previewIndex: MutableState<Int>,
    private val showImagePreviewer: MutableState<Boolean>,
) : Function2<List<String>, Int, Unit> {
    /**
     * Implementing Function2 lets this object be passed wherever a (List<String>, Int) -> Unit
     * click callback is expected.
     */
    override fun invoke(images: List<String>, index: Int) {
        previewImages.value = images
        previewIndex.value = index
        showImagePreviewer.value = true
    }
}
