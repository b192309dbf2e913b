/*
 * Renders a full-width update banner whose single tap handler on the row decides between opening
 * the update and dismissing the banner. After each layout pass, the close button's box records its
 * bounds relative to the row. The row's tap detector compares each tap position against that
 * rectangle. A dismissal calls onDismiss72h, then sets a local flag so that later recompositions
 * emit nothing.
 */
package com.welrivo.xxp.ui.home.sections

import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun UpdateBannerCard(
    versionName: String,
    onClick: () -> Unit,
    onDismiss72h: () -> Unit
) {
    // Null until the close box has been laid out; while it is null, every tap on the row falls
    // through to onClick.
    var closeRect by remember { mutableStateOf<Rect?>(null) }
    // Held only with remember, so the flag is lost if this composable leaves composition; nothing
    // in this function keeps the dismissal beyond that.
    var hidden by remember { mutableStateOf(false) }

    // The early return emits no card at all, so the hidden banner takes up no space.
    if (hidden) return

    val gradientBorder = Brush.linearGradient(
        colors = listOf(
            Color(0xFF448AFF),
            Color(0xFF7C4DFF),
            Color(0xFF18FFFF)
        )
    )

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 6.dp)
            .border(1.5.dp, gradientBorder, MaterialTheme.shapes.medium),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
        shape = MaterialTheme.shapes.medium
    ) {
        // Keying pointerInput on closeRect restarts the tap detector whenever the close box's
        // bounds change.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(horizontal = 12.dp)
                .pointerInput(closeRect) {
                    // Taps inside the close button's bounds dismiss the banner; anywhere else opens the update.
                    detectTapGestures { offset ->
                        val close = closeRect
                        // Example: a close box placed at (252, 0) with a size of 48×48 px gives
                        // Rect(252, 0, 300, 48). A tap at (270, 20) dismisses the banner, while a
                        // tap at (100, 20) calls onClick.
                        if (close != null && close.contains(offset)) {
                            onDismiss72h()
                            // The callback runs first, then the flag removes the card on the next
                            // recomposition.
                            hidden = true
                        } else {
                            onClick()
                        }
                    }
                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Filled.SystemUpdate,
                contentDescription = "更新",
                modifier = Modifier.size(22.dp),
                tint = Color(0xFF448AFF)
            )
            Spacer(Modifier.width(8.dp))

            // Weight 1 gives the text all the width left after the icon, spacer and close box, so
            // a long version name is cut with an ellipsis on one line instead of pushing the close
            // button out.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                Text(
                    text = "发现新版本 $versionName，点我更新~",
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false
                )
            }

            // This 48dp box, larger than the 18dp icon it centres, is the dismissal hit area; its
            // bounds are written again on every global positioning change.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .onGloballyPositioned { coordinates ->
                        closeRect = coordinates.boundsInParentRect()
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "72小时不提示",
                    modifier = Modifier.size(18.dp),
                    tint = Color.Gray
                )
            }
        }
    }
}

private fun LayoutCoordinates.boundsInParentRect(): Rect {
    val pos = positionInParent()
    // Builds the rectangle from the top-left position and the measured pixel size, so right and
    // bottom are the position plus the width and height.
    return Rect(pos.x, pos.y, pos.x + size.width.toFloat(), pos.y + size.height.toFloat())
}
