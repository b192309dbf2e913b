package com.welrivo.xxp.ui.lqyc

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Floating score pill; tapping it toggles between the bare score and the labelled form.
@Composable
private fun ScoreFloatingPill(
    visible: Boolean,
    score: Int
) {
    // Held outside AnimatedVisibility, so the expanded state survives the pill being hidden and
    // shown again.
    var expanded by remember { mutableStateOf(false) }
    val pillHeight = 40.dp

    // Width and corner animate together on each tap, so the pill resizes smoothly instead of
    // jumping.
    val pillWidth by animateDpAsState(
        targetValue = if (expanded) 142.dp else 116.dp,
        label = "pill-width"
    )
    val corner by animateDpAsState(
        targetValue = if (expanded) 20.dp else 22.dp,
        label = "pill-corner"
    )

    AnimatedVisibility(visible = visible) {
        // The same corner value shapes the shadow, the border and the surface, keeping all three
        // outlines aligned while it animates.
        Surface(
            modifier = Modifier
                .shadow(
                    elevation = 14.dp,
                    shape = RoundedCornerShape(corner),
                    ambientColor = Color(0x55448AFF),
                    spotColor = Color(0x66448AFF)
                )
                .border(
                    width = 1.dp,
                    color = Color(0x66448AFF),
                    shape = RoundedCornerShape(corner)
                )
                .size(width = pillWidth, height = pillHeight)
                .clickable {
                    // clickable comes after size, so the tap area is exactly the animated pill.
                    expanded = !expanded
                },
            shape = RoundedCornerShape(corner),
            color = Color(0xFF1C1C1E),
            tonalElevation = 0.dp,
            shadowElevation = 0.dp
        ) {
            // When expanded is true, the wider 142.dp pill shows only the number. When false, the
            // 116.dp pill shows the labelled score and the hint.
            if (expanded) {
                Box(
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = score.toString(),
                        color = Color.White,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            } else {
                // SpaceBetween pushes the score text to the left edge and the hint to the right,
                // inside 14.dp of horizontal padding.
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(
                        text = "我的分数：$score",
                        color = Color.White,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Text(
                        text = "收起 ▶",
                        color = Color(0xFF82B1FF),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
        }
    }
}

@Composable
fun EmptyResultHint() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 48.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = "没有匹配的数据",
            color = Color.Gray,
            fontSize = 14.sp
        )
    }
}
