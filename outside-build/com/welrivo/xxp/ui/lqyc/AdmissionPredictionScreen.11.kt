package com.welrivo.xxp.ui.lqyc

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welrivo.xxp.network.lqyc.AdmissionMajor
import java.util.IllegalFormatPrecisionException
import kotlin.ranges.coerceIn

private fun selectedValue(state: MutableState<String>) = state.value
private fun setSelectedValue(state: MutableState<String>, value: String) { state.value = value }
private fun isOpen(state: MutableState<Boolean>) = state.value
private fun setOpen(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Null when either value is missing. Otherwise a positive result means above average, e.g. 580
 * against 560 gives 20.
 */
private fun scoreDiff(score: Int?, major: AdmissionMajor): Int? {
    val avg = major.averageScore
    return if (score != null && avg != null) score - avg else null
}

/**
 * Clicking the already selected row flips collapseTrigger. Clicking another row selects it and
 * resets collapseTrigger to false, so a newly chosen row never keeps the previous row's toggle.
 */
private fun onMajorRowClick(majorName: String, selectedMajorName: MutableState<String>, collapseTrigger: MutableState<Boolean>) {
    if (selectedValue(selectedMajorName) == majorName) {
        setOpen(collapseTrigger,
            !isOpen(collapseTrigger)
        )
    } else {
        setSelectedValue(selectedMajorName,
            majorName
        )
        setOpen(collapseTrigger,
            false
        )
    }
}

/** Formats with [digits] decimal places (clamped to 0..6); falls back to toString() on a precision error. */
fun Double.format(digits: Int): String {
    // Out-of-range digits are clamped, e.g. 3.14159.format(9) gives "3.141590". String.format uses
    // the default locale, so the decimal separator may be a comma.
    val d = digits.coerceIn(0, 6)
    return try {
        String.format("%." + d + "f", this)
    } catch (e: IllegalFormatPrecisionException) {
        this.toString()
    }
}

@Composable
fun DropdownMenuSelector(
    items: List<String>,
    selectedItem: String,
    onItemSelected: (String) -> Unit
) {
    var expanded by remember { mutableStateOf(false) }
    // Held outside the menu, so the scroll position survives closing and reopening.
    val scrollState = rememberScrollState()

    Box {
        OutlinedButton(
            onClick = { expanded = true },
            shape = RoundedCornerShape(8.dp)
        ) { Text(selectedItem) }

        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            modifier = Modifier.heightIn(max = 320.dp)
        ) {
            // The height cap plus verticalScroll lets long lists scroll inside the 320 dp menu.
            Column(
                modifier = Modifier
                    .heightIn(max = 320.dp)
                    .verticalScroll(scrollState)
            ) {
                items.forEach { item ->
                    DropdownMenuItem(
                        text = { Text(item) },
                        onClick = {
                            onItemSelected(item)
                            expanded = false
                        }
                    )
                }
            }
        }
    }
}
