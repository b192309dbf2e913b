/*
 * Shows an onboarding page with a heading, a row of dot indicators and a swipeable pager of
 * rounded image cards loaded from a fixed list of two URLs. One pager state links the parts: its
 * page count comes from the list size, swiping changes its currentPage, and the dot row reads
 * currentPage so the highlighted dot follows the visible card. The whole column is inset at the
 * top and bottom by two Dp values from WindowUtils.
 */
package com.welrivo.xxp.ui.first_launch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.welrivo.xxp.utils.WindowUtils

@Composable
fun PageThree() {
	// This list alone sets how many pages and dots there are, so adding a URL adds both with no
	// other change.
	val listImgUrl = listOf(
		"http://cdn.example/vr-images/demo/vr_1.jpg",
		"http://cdn.example/vr-images/demo/vr_2.jpg"
	)
	// pageCount is a lambda read by the pager; with two URLs the pages are 0 and 1.
	val pagerState = rememberPagerState(pageCount = { listImgUrl.size })
	// 获取安全区域（状态栏和导航栏）
	val context = LocalContext.current
	val statusBarHeight: Dp = WindowUtils.getStatusBarHeight(
		context
	)
	val navigationBarHeight: Dp =
		WindowUtils.getNavigationBarHeightDp(context)
	// Padding comes before background, so the light blue fill covers only the area inside the two
	// insets, not the bands above and below it.
	Column(
		modifier = Modifier
			.fillMaxSize()
			.padding(top = statusBarHeight)
			.padding(bottom = navigationBarHeight)
			.background(color = Color(0xFFE1F5FE)),
		horizontalAlignment = Alignment.CenterHorizontally,
	) {

		Spacer(Modifier.height(60.dp))

		Text(
			"VR 校园，让你提前走进大学",
			color = Color(0xFF01579B),
			fontSize = 24.sp,
			fontWeight = FontWeight.Bold
		)
		Spacer(Modifier.height(16.dp))

		// 圆点指示器
		Row(
			modifier = Modifier.fillMaxWidth(),
			horizontalArrangement = Arrangement.Center,
			verticalAlignment = Alignment.CenterVertically
		) {
			// There is one dot per URL, with indices 0 and 1 for the current list.
			for (pageIndex in 0..<listImgUrl.size) {
				// currentPage changes as the user swipes, which redraws this row. The active dot
				// is 10dp and dark, the others 8dp and light, each with 4dp padding.
				val isActive = pageIndex == pagerState.currentPage
				Box(
					modifier = Modifier
						.padding(4.dp)
						.size(if (isActive) 10.dp else 8.dp)
						.clip(CircleShape)
						.background(if (isActive) Color(0xFF0288D1) else Color(0xFFB3E5FC))
				)
			}
		}

		Spacer(Modifier.height(12.dp))
		// 主体：大卡片
		Box(
			modifier = Modifier
				.fillMaxWidth()
				.weight(1f)
				.padding(bottom = 24.dp)
			,
			contentAlignment = Alignment.TopStart
		) {
			// index runs from 0 up to the page count, so listImgUrl[index] stays in range as long
			// as the count comes from this same list.
			HorizontalPager(pagerState, modifier = Modifier.fillMaxSize()) { index ->
				Card(
					modifier = Modifier
						.padding(horizontal = 24.dp)
						.fillMaxSize(),
					shape = RoundedCornerShape(18.dp)
				) {
					// Crop fills the card and trims overflow; a null contentDescription leaves the
					// image without a label for screen readers.
					AsyncImage(
						model = listImgUrl[index],
						contentDescription = null,
						modifier = Modifier.fillMaxSize(),
						contentScale = ContentScale.Crop
					)
				}
			}
		}
	}
}
