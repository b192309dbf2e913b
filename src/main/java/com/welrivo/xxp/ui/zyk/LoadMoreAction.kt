/*
 * Suspending wrapper that forwards a load-more request to the view model, so it must be called
 * from a coroutine.
 */
package com.welrivo.xxp.ui.zyk

import com.welrivo.xxp.viewmodel.zyk.MajorViewModel

suspend fun loadMoreAction(viewModel: MajorViewModel) {
    viewModel.loadMore()
}
