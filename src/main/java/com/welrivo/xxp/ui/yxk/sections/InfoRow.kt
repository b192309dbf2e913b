/*
 * Draws one row with a leading icon and a text label, dimming both for placeholder content and
 * making the row tappable only when asked.
 */
package com.welrivo.xxp.ui.yxk.sections

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

@Composable
fun InfoRow(
    icon: ImageVector,
    text: String,
    isPlaceholder: Boolean = false,
    isClickable: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    // Placeholder rows use onSurface at 60% alpha, the same colour as the placeholder text; other
    // rows get a fixed blue that ignores the theme.
    val iconTint = if (isPlaceholder) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f) else Color(0xFF2196F3)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .then(if (isClickable) Modifier.clickable { onClick?.invoke() } else Modifier),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = iconTint
        )
        Text(
            text = text,
            modifier = Modifier.padding(start = 8.dp),
            style = MaterialTheme.typography.bodyMedium,
            color = if (isPlaceholder) MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f) else MaterialTheme.colorScheme.onSurface
        )
    }
}
