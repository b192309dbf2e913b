/*
 * Click handler for one major: it sets the shared dialog flag to true, then asks the view model to
 * load detail for that major's id.
 */
package com.welrivo.xxp.ui.zyk

import androidx.compose.runtime.MutableState
import com.welrivo.xxp.network.zyk.MajorListDTO
import com.welrivo.xxp.viewmodel.zyk.MajorViewModel

internal class MajorDetailClick(
    private val viewModel: MajorViewModel,
    private val major : MajorListDTO,
    private val showDialog : MutableState<Boolean>
    ) : Function0<Unit> {
    override fun invoke() {
        showDialog.value = true
        viewModel.loadDetail(major.majorId)
    }
}
