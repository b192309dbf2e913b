/*
 * Draws a section heading as one bold line of text; the caller passes the breadcrumb already
 * joined, so nothing is split or joined here.
 */
package com.welrivo.xxp.ui.home.sections

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Section title row, e.g. "主页 / 主菜单". */
@Composable
fun BreadcrumbNavigation(routeTitles: String) {
    // The 16.dp horizontal padding lines the heading up with the 16.dp-padded lists under it in
    // the home sections.
    Text(
        text = routeTitles,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        color = Color(0xFF333333),
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
    )
}
