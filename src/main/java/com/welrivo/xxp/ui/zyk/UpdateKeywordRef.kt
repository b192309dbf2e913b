/*
 * Function object that passes each keyword string it receives straight to the view model.
 */
package com.welrivo.xxp.ui.zyk

import com.welrivo.xxp.viewmodel.zyk.MajorViewModel

internal class UpdateKeywordRef(private val viewModel: MajorViewModel) : Function1<String, Unit> {
    override fun invoke(keyword: String) {
        viewModel.updateKeyword(keyword)
    }
}
