/*
 * A fixed-height, rounded home carousel. With items, it shows a HorizontalPager of cropped images
 * with a caption strip and page dots. Without items, it shows a spinner while loading, or else the
 * error text with a default message as fallback. A tap navigates by the item's fields, checking
 * url first and then schoolCode. The login check applies only to the school route. All data and
 * loading state come from the caller; nothing is fetched here.
 */
package com.welrivo.xxp.ui.home.sections

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.welrivo.xxp.network.home.BannerItem

/**
 * Home banner carousel. A banner with a url opens it in the in-app web page; a school banner
 * opens that school in the school library, or the login page when nobody is logged in.
 */
@Composable
fun BannerSection(
    navController: NavHostController,
    bannerItems: List<BannerItem>,
    isLoading: Boolean,
    errorMessage: String?,
    modifier: Modifier = Modifier,
    isLoggedIn: Boolean
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(180.dp)
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .clip(MaterialTheme.shapes.medium),
        contentAlignment = Alignment.Center
    ) {
        when {
            // Items take priority over loading, so a reload keeps the old banners visible.
            bannerItems.isNotEmpty() -> {
                // The pager reads the page count from this lambda, so a change in list size
                // changes the number of pages.
                val pagerState = rememberPagerState { bannerItems.size }
                HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                    val item = bannerItems[page]
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clickable {
                                when {
                                    // Uri.encode percent-encodes the url, slashes included, so the
                                    // whole address fits into one route segment instead of being
                                    // split at each "/".
                                    !item.url.isNullOrBlank() -> navController.navigate("webview_screen/${Uri.encode(item.url)}")
                                    // This is reached only when url is blank, so a banner with
                                    // both fields opens the url. Logged-out users go to login. An
                                    // item with neither field does nothing on tap.
                                    !item.schoolCode.isNullOrBlank() ->
                                        navController.navigate(if (isLoggedIn) "yxk?schoolCode=${item.schoolCode}" else "login")
                                }
                            }
                    ) {
                        AsyncImage(
                            model = item.img,
                            contentDescription = item.note ?: item.schoolName,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize()
                        )
                        (item.note ?: item.schoolName)?.let {
                            // The caption sits on a translucent black strip across the bottom so
                            // the white text stays readable over any image. It is skipped when
                            // both note and schoolName are null.
                            Text(
                                text = it,
                                color = Color.White,
                                modifier = Modifier
                                    .align(Alignment.BottomStart)
                                    .fillMaxWidth()
                                    .background(Color(0x66000000))
                                    .padding(horizontal = 12.dp, vertical = 6.dp)
                            )
                        }
                    }
                }
                Row(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(10.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // One dot per banner. The current page's dot is solid white and the others are
                    // translucent.
                    repeat(bannerItems.size) { index ->
                        Box(
                            Modifier
                                .size(6.dp)
                                .clip(CircleShape)
                                .background(if (pagerState.currentPage == index) Color.White else Color(0x88FFFFFF))
                        )
                    }
                }
            }
            // The spinner shows only while there are no items to display.
            isLoading -> CircularProgressIndicator()
            else -> Text(text = errorMessage ?: "暂无轮播图", color = Color.Gray)
        }
    }
}
