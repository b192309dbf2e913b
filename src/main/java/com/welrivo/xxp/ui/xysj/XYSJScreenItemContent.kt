/*
 * Draws one lazy-list row. It takes the entry at the given index, shows it through
 * SchoolVrGroupItem, and adds a 16 dp gap below it.
 */
package com.welrivo.xxp.ui.xysj

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welrivo.xxp.network.yxk.SchoolVrGroup

internal class XYSJScreenItemContent(private val items: List<Any?>, private val context: Context) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The entry at index must be a SchoolVrGroup. Any other type, or null, makes this cast
        // throw.
        val group = items[index] as SchoolVrGroup
        SchoolVrGroupItem(group, context)

        Spacer(modifier = Modifier.height(16.dp))
    }
}
