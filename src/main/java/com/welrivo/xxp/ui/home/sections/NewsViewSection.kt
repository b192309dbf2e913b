/*
 * Lists news items on the home screen and opens a tapped item's page in an in-app web view.
 * NewsViewSection collects three StateFlows from NewsViewModel, triggers one fetch on entry and
 * shows rows, a spinner or a message. NewsRow draws one card and reports taps through a callback,
 * leaving navigation to the section.
 */
package com.welrivo.xxp.ui.home.sections

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.welrivo.xxp.network.home.NewsItem
import com.welrivo.xxp.viewmodel.home.NewsViewModel

/** Home news list (newest first, as NewsViewModel sorts it); a news item opens its page in the app. */
@Composable
fun NewsViewSection(navController: NavHostController, viewModel: NewsViewModel = hiltViewModel()) {
    // collectAsState turns each flow into Compose state, so every new value from the view model
    // recomposes the section.
    val newsItems by viewModel.newsItems.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()

    LaunchedEffect(Unit) { viewModel.fetchNews() }

    BreadcrumbNavigation(routeTitles = "主页 / 新闻公告")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        when {
            // Every item is shown, with no cap on the count, and rows stay visible during a reload
            // because the list is checked before the loading flag.
            newsItems.isNotEmpty() -> newsItems.forEach { news ->
                NewsRow(news) {
                    // A null or blank newsURL makes the tap do nothing; otherwise the URL is
                    // percent-encoded so its slashes stay inside one route argument, e.g. a/b
                    // becomes a%2Fb.
                    news.newsURL?.takeIf { it.isNotBlank() }?.let {
                        navController.navigate("webview_screen/${Uri.encode(it)}")
                    }
                }
            }
            isLoading -> CircularProgressIndicator(modifier = Modifier.padding(16.dp))
            else -> Text(text = errorMessage ?: "暂无新闻", color = Color.Gray, modifier = Modifier.padding(16.dp))
        }
    }
}

/**
 * Holds no state; what a tap does is left entirely to onClick.
 */
@Composable
private fun NewsRow(news: NewsItem, onClick: () -> Unit) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clickable { onClick() },
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                text = news.newsTitle,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Spacer(Modifier.height(4.dp))
            // listOfNotNull skips missing fields, so source 甲 and tag 乙 with no time give "甲 · 乙
            // 阅读 5" with no stray separator; the view count is always appended.
            Text(
                text = listOfNotNull(news.newsFrom, news.newsTime, news.newsTag).joinToString(" · ") + "  阅读 ${news.newsView}",
                style = MaterialTheme.typography.bodySmall,
                color = Color.Gray
            )
        }
    }
}
