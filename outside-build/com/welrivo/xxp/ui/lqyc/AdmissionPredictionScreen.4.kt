package com.welrivo.xxp.ui.lqyc

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// 底部悬浮胶囊：点击在展开（居中长条）与收起（右下角圆钮）之间切换
@Composable
internal fun ScoreFloatingPill(visible: Boolean, score: Int, modifier: Modifier = Modifier) {
    var expanded by remember { mutableStateOf(false) }
    // When expanded is true the width shrinks to 52dp, equal to the height, so with the 26dp
    // corner the pill becomes a circle; when false it is a 220dp bar.
    val pillWidth by animateDpAsState(
        if (expanded) 52.dp else 220.dp,
        label = "pillWidth"
    )
    val pillHeight = 52.dp
    // 26dp is half of the 52dp height, so the ends stay fully rounded at every animated width.
    val pillCorner by animateDpAsState(26.dp, label = "pillCorner")
    // Alignment switches at once while the width animates toward its new value.
    val align = if (expanded) Alignment.BottomEnd else Alignment.BottomCenter

    Box(
        modifier = modifier.fillMaxSize().padding(bottom = 8.dp),
        contentAlignment = align
    ) {
        // The slide offset is a third of the content height, about 17dp for a 52dp pill, so it
        // rises only a short way.
        AnimatedVisibility(
            visible = visible,
            enter = fadeIn() + slideInVertically { it / 3 },
            exit = fadeOut() + slideOutVertically { it / 3 }
        ) {
            Box(
                modifier = Modifier
                    .padding(end = if (expanded) 16.dp else 0.dp)
                    .width(pillWidth).height(pillHeight)
                    .shadow(18.dp, RoundedCornerShape(pillCorner), ambientColor = Color.Black.copy(0.15f), spotColor = Color.Black.copy(0.2f))
                    .clip(RoundedCornerShape(pillCorner))
                    .background(SheetColors.CardBg)
                    .clickable { expanded = !expanded },
                contentAlignment = Alignment.Center
            ) {
                if (expanded) {
                    // In this state both the 36dp button and the rest of the circle set expanded
                    // to false.
                    IconButton(
                        onClick = { expanded = false },
                        modifier = Modifier.size(36.dp)
                    ) { Icon(Icons.Default.ChevronRight, null, tint = SheetColors.PrimaryDark, modifier = Modifier.size(20.dp)) }
                } else {
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                        Icon(Icons.Default.Star, null, tint = SheetColors.PrimaryDark, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(6.dp))
                        Text("悬浮球模式（点击切换）", fontSize = SheetTextSize.Note, color = SheetColors.TextSecondary, maxLines = 1)
                    }
                }
            }
        }
    }
}
