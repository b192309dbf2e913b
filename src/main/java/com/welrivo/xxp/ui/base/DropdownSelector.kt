/*
 * A read-only drop-down built on ExposedDropdownMenuBox. The text field shows the current choice
 * and anchors the menu. Picking an item closes the menu and then reports the choice. Only the open
 * or closed state is kept here; the chosen value belongs to the caller.
 */
package com.welrivo.xxp.ui.base

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** A labelled drop-down list; the open menu is at most [maxHeight] tall. */
@Composable
fun DropdownSelector(
    label: String,
    options: List<String>,
    selectedOption: String,
    onOptionSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
    maxHeight: Dp = 300.dp
) {
    var expanded by remember { mutableStateOf(false) }
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }, modifier = modifier) {
        // readOnly and an empty onValueChange mean the text never changes by typing, only when the
        // caller passes a new selectedOption. The PrimaryNotEditable anchor makes a tap on the
        // field open the menu.
        OutlinedTextField(
            value = selectedOption,
            onValueChange = {},
            readOnly = true,
            label = { Text(label) },
            trailingIcon = dropdownExpandIcon,
            modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).fillMaxWidth()
        )
        // heightIn caps the open menu, so a long option list scrolls inside it.
        ExposedDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }, modifier = Modifier.heightIn(max = maxHeight)) {
            // Options appear in the given order. An empty list opens an empty menu.
            options.forEach { option ->
                DropdownMenuItem(text = { Text(option) }, onClick = {
                    expanded = false
                    onOptionSelected(option)
                })
            }
        }
    }
}
