/*
 * Shows a first-launch introduction of four feature slides. PageTwo holds the slide list and a
 * pager state. A row of bars reads the pager's current page to mark the visible slide, and the
 * pager draws each slide through PPTPage as a rounded square image, a title and a centered
 * description.
 */
package com.welrivo.xxp.ui.first_launch

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrivo.xxp.R
import com.welrivo.xxp.utils.WindowUtils

@Composable
fun PageTwo() {

    // The list is rebuilt on each recomposition. The pager's page count and the progress bars both
    // come from its size, so adding or removing a slide here updates both.
    val slides = listOf(
        PPTSlide(
            "学校基本信息",
            "快速了解学校的性质、地址、联系方式等关键内容。",
            R.drawable.ic_school
        ),
        PPTSlide(
            "校园实景",
            "720° 全景沉浸式浏览校园环境，就像亲临现场。",
            R.drawable.ic_vr
        ),
        PPTSlide(
            "历年分数线",
            "精确掌握近三年录取分数趋势，做出更稳妥的志愿选择。",
            R.drawable.ic_chart
        ),
        PPTSlide(
            "开设专业",
            "查看院系架构、专业详情、课程设置与就业方向。",
            R.drawable.ic_major
        )
    )

    // pageCount is a lambda, so it follows slides.size; with four slides the pages are 0 to 3.
    val pagerState = rememberPagerState(pageCount = { slides.size })
    val ctx = LocalContext.current
    // Both heights are passed to padding below, so they are Dp values.
    val statusBarHeight = WindowUtils.getStatusBarHeight(ctx)
    val navBarHeight = WindowUtils.getNavigationBarHeightDp(ctx)

    // Background comes before both paddings, so the light blue fills the whole screen behind the
    // system bars while the children are inset below the status bar and above the navigation bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFFE1F5FE))
            .padding(top = statusBarHeight)
            .padding(bottom = navBarHeight),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // ---- 进度条 ----
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each slide gets one bar with weight 1f, so the bars share the width equally. Reading
            // currentPage here recomposes the row when the page changes, which moves the opaque
            // color to the matching bar.
            slides.forEachIndexed { i, _ ->
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(6.dp)
                        .background(
                            if (pagerState.currentPage == i) Color(0xFF448AFF)
                            else Color(0x33448AFF),
                            shape = RoundedCornerShape(3.dp)
                        )
                )
            }
        }

        // ---- 滑动区 ----
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
        ) { page ->
            PPTPage(slides[page])
        }
    }
}

/* ---------------------------- 单页显示 ---------------------------- */
@Composable
fun PPTPage(slide: PPTSlide) {

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {

        /* ----------- 正方形（类似大屏 PPT） ----------- */
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 20.dp)
        ) {
            // maxWidth is the width left inside the 12dp side padding, so on a 360dp-wide screen
            // it is 336dp.
            val big = maxWidth   // 宽度最大

            // Width and height both take maxWidth, giving a 336 by 336dp square in that example.
            // Shadow comes before clip so it is drawn around the rounded shape rather than cut off
            // by it.
            Box(
                modifier = Modifier
                    .width(big)
                    .height(big)     // ★ 正方形（高=宽）
                    .shadow(12.dp, RoundedCornerShape(18.dp))
                    .clip(RoundedCornerShape(18.dp))
            ) {

                // Crop scales the drawable to cover the whole square and trims the overflow. A
                // null description keeps the image out of accessibility announcements.
                Image(
                    painter = painterResource(slide.icon),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }

        Text(
            text = slide.title,
            color = Color(0xFF448AFF),
            fontSize = 26.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(10.dp))

        // The 10dp side padding keeps wrapped lines off the edges, and centering matches the title
        // above.
        Text(
            text = slide.desc,
            fontSize = 16.sp,
            color = Color.DarkGray,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = 10.dp)
        )
    }
}
