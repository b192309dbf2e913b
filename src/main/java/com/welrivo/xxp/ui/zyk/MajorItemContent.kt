/*
 * Renders one entry of a lazy list of majors. It looks up the item by index, builds a click
 * handler that opens the shared detail dialog, and shows a compact card.
 */
package com.welrivo.xxp.ui.zyk

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.welrivo.xxp.network.zyk.MajorListDTO
import com.welrivo.xxp.viewmodel.zyk.MajorViewModel

internal class MajorItemContent(
    private val items: List<MajorListDTO>,
    private val viewModel: MajorViewModel,
    private val showDialog: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        // The handler is remembered per view model and item, so recomposition reuses it;
        // showDialog is not a key, so the handler kept here holds the state it was first given.
        val onClick = remember(viewModel, item) { MajorDetailClick(viewModel, item, showDialog) }
        MajorCardLite(item, onClick)
    }
}
