/*
 * Shows a clickable card with a bullhorn icon and a one-line announcement that scrolls sideways by
 * itself. The text is built from the notice, or a fixed fallback when it is null, and is padded
 * with spaces on both sides. A coroutine started once moves the shared scroll state one pixel at a
 * time and jumps back to the start at the end, while a tap calls the given callback.
 */
package com.welrivo.xxp.ui.home.sections

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.welrivo.xxp.R
import com.welrivo.xxp.network.update.Notice
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun ScrollingAnnouncementCard(
    notice: Notice?,
    onViewNotices: () -> Unit
) {
    // With a notice the text is its title and content joined by a colon and space; with null it is
    // the fixed no-announcement message.
    val announcementText = notice?.let {
        "${it.title}: ${it.content}"
    } ?: "暂无公告"

    // 前后留白，让文字从右侧滚入并完全滚出
    val spaces = " ".repeat(100)
    // The padding also makes the content wider than the row even for a very short text, so
    // maxValue is above zero and the loop has room to move.
    val marqueeText = "$spaces$announcementText$spaces"

    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()

    // 手动控制滚动动画
    LaunchedEffect(Unit) {
        scrollState.scrollTo(0)
        delay(4L)
        scrollState.scrollTo(scrollState.value + 1)
        while (true) {
            // Once the end is reached the position jumps back to 0, so the text starts again from
            // the right-hand blank space.
            if (scrollState.value >= scrollState.maxValue) {
                scrollState.scrollTo(0)
            }
            // One pixel every 4 ms gives at most 250 pixels per second.
            delay(4L)
            scrollState.scrollTo(scrollState.value + 1)
        }
    }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(8.dp)
            .clickable {
                scope.launch{
                    onViewNotices()
                }
            },
        shape = MaterialTheme.shapes.medium,
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                painter = painterResource(R.drawable.bullhorn_variant_outline),
                contentDescription = "公告图标",
                modifier = Modifier.size(24.dp),
                tint = Color(0xFF448AFF)
            )
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = marqueeText,
                modifier = Modifier
                    .horizontalScroll(scrollState)
                    .weight(1f),
                overflow = TextOverflow.Clip,
                softWrap = false,
                maxLines = 1,
            )
        }
    }
}
