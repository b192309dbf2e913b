/*
 * Shows a first-launch page of nine staggered lines of outlined text, with a full-screen image
 * fading in behind them on a black background. PageOne gives each line its list index, and
 * AnimatedLineFastHD turns that index into a start delay and then types the line out one character
 * at a time. PageOne also derives the image's start delay from the line count and hands it to
 * FullscreenImageReveal. Each composable flips local state inside a LaunchedEffect, and Compose
 * animates toward the new targets. OutlinedTextHD draws the white rim by stacking offset white
 * copies under the coloured text.
 */
package com.welrivo.xxp.ui.first_launch

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrivo.xxp.R
import com.welrivo.xxp.utils.WindowUtils
import kotlinx.coroutines.delay

@Composable
fun PageOne() {
    // Each entry holds text, colour and size, and list order sets the timing because each line's
    // delay comes from its index. The blank entries still take a delay slot and a row.
    val lines = listOf(
        Triple("亲爱的同学，",Color(0xFF448AFF) , 30.sp),
        Triple("你是否有以下困扰：", Color(0xFF448AFF), 26.sp),
        Triple("", Color(0xFF448AFF), 22.sp),
        Triple(" 不知道我这分数能上什么学校",Color(0xFFD32F2F),  22.sp),
        Triple(" 不知道什么专业合适我",Color(0xFFD32F2F),  22.sp),
        Triple(" 这个学校实际上怎么样", Color(0xFFD32F2F), 22.sp),
        Triple(" ……", Color(0xFFD32F2F), 22.sp),
        Triple("", Color(0xFF448AFF), 22.sp),
        Triple("别急！我们来帮你！", Color(0xFF448AFF), 28.sp),
    )

    val context = LocalContext.current
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    val navigationBarHeightDp = WindowUtils.getNavigationBarHeightDp(context)


    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // 全屏图动画显示
        FullscreenImageReveal(R.drawable.one, startDelay = 100 * lines.size + 200)

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = statusBarHeight)        // 加上状态栏高度
                .padding(bottom = navigationBarHeightDp)  // 加上导航栏高度
                .padding(horizontal = 26.dp, vertical = 40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            lines.forEachIndexed { index, (text, color, fontSize) ->
                AnimatedLineFastHD(text, index, color, fontSize)
            }
        }
    }
}

@Composable
fun FullscreenImageReveal(drawableRes: Int, startDelay: Int) {
    var show by remember { mutableStateOf(false) }

    // Keyed on Unit, so this runs once when the image enters composition and sets both animation
    // targets at the same time.
    LaunchedEffect(Unit) {
        kotlinx.coroutines.delay(startDelay.toLong()) // 延迟后显示
        show = true
    }

    val alpha by animateFloatAsState(
        targetValue = if (show) 1f else 0f,
        animationSpec = tween(durationMillis = 1100) // 淡入时长
    )

    // The fade takes 1100 ms and the unblur takes 1300 ms, so the image is fully opaque 200 ms
    // before it is sharp.
    val blurDp by animateDpAsState(
        targetValue = if (show) 0.dp else 30.dp,
        animationSpec = tween(durationMillis = 1300)
    )

    val painter = painterResource(id = drawableRes)

    Image(
        painter = painter,
        contentDescription = null,
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer { this.alpha = alpha }
            .blur(blurDp),
        contentScale = ContentScale.Crop
    )
}

@Composable
fun AnimatedLineFastHD(
    text: String,
    index: Int,
    color: Color,
    fontSize: androidx.compose.ui.unit.TextUnit,
    delayPerLine: Int = 300,  // 每行延迟300ms
    typeSpeed: Int = 10       // 每字符10ms
) {
    var visible by remember { mutableStateOf(false) }
    var typed by remember { mutableStateOf("") }

    // For index 8 the delay is 8 * 300 = 2400 ms. Typing its 9 characters at 10 ms each then takes
    // about 90 ms more.
    LaunchedEffect(index) {
        delay((index * delayPerLine).toLong())
        // Visibility turns on before any character is typed, so the fadeIn starts on empty or
        // one-character text.
        visible = true
        // Blank lines skip typing and stay empty. " ……" is not blank, so it is typed.
        if (text.isBlank()) {
            typed = ""
        } else {
            text.indices.forEach { i ->
                typed = text.substring(0, i + 1)
                delay(typeSpeed.toLong())
            }
        }
    }

    AnimatedVisibility(
        visible = visible,
        enter = fadeIn()
    ) {
        OutlinedTextHD(
            text = typed,
            color = color,
            fontSize = fontSize,
            fontWeight = FontWeight.ExtraBold
        )
    }
}

@Composable
fun OutlinedTextHD(
    text: String,
    color: Color,
    fontSize: androidx.compose.ui.unit.TextUnit,
    fontWeight: FontWeight = FontWeight.ExtraBold
) {
    Box() {
        // These are eight offsets of 2.5 px, one in each cardinal and diagonal direction, and
        // together they make a rim around the glyphs.
        val outlineOffsets = listOf(
            Offset(2.5f, 0f), Offset(-2.5f, 0f),
            Offset(0f, 2.5f), Offset(0f, -2.5f),
            Offset(2.5f, 2.5f), Offset(-2.5f, 2.5f),
            Offset(2.5f, -2.5f), Offset(-2.5f, -2.5f)
        )
        // Each white copy also casts a zero-blur white shadow at its offset, so the white spreads
        // outward from the glyph.
        outlineOffsets.forEach { offset ->
            Text(
                text = text,
                color = Color.White,
                fontSize = fontSize,
                fontWeight = fontWeight,
                style = TextStyle(shadow = Shadow(Color.White, offset, 0f))
            )
        }
        // This is the last child in the Box, so the coloured text draws on top and covers the
        // centre of the white copies, leaving only the rim visible.
        Text(
            text = text,
            color = color,
            fontSize = fontSize,
            fontWeight = fontWeight
        )
    }
}
