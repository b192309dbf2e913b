/*
 * The notices list route. It reads the notices, loading and error flows from NoticesListViewModel.
 * Inside a Scaffold whose top bar pops back and refreshes, it shows, in order of priority, the
 * list, a spinner, an error with retry, or an empty message. NoticeItem lays out one notice with
 * its date formatted as yyyy-MM-dd in the device locale.
 */
package com.welrivo.xxp.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.welrivo.xxp.network.update.Notice
import com.welrivo.xxp.viewmodel.home.NoticesListViewModel
import java.text.SimpleDateFormat
import java.util.Locale

/** Route "noticesList": all current notices from NoticesListViewModel, with back, refresh and retry. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NoticesListScreen(navController: NavController, viewModel: NoticesListViewModel = hiltViewModel()) {
    val notices by viewModel.notices.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsNoticesListScreen.noticesListTitle,
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }, content = ComposableSingletonsNoticesListScreen.backIcon)
                },
                actions = {
                    IconButton(onClick = { viewModel.refresh() }, content = ComposableSingletonsNoticesListScreen.refreshIcon)
                }
            )
        }
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentAlignment = Alignment.Center
        ) {
            // Notices take priority, so a refresh that is loading or has failed keeps the existing
            // list on screen instead of replacing it with the spinner or the error.
            when {
                notices.isNotEmpty() -> LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // The row content is built once from the current notices and then called for
                    // each index, with the item scope as its receiver.
                    val row = NoticeRowContent(notices)
                    items(count = notices.size) { index -> row(this, index) }
                }
                isLoading -> CircularProgressIndicator()
                error != null -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // error is a delegated property and cannot be smart-cast, so the fallback
                    // covers the second read.
                    Text(text = error ?: "", color = Color.Gray)
                    Spacer(Modifier.height(12.dp))
                    // Retry calls loadNotices, while the top bar's button calls refresh.
                    Button(onClick = { viewModel.loadNotices() }, content = ComposableSingletonsNoticesListScreen.retryLabel)
                }
                else -> Text(text = "暂无公告", color = Color.Gray)
            }
        }
    }
}

/** One notice in the list: title, publish date and content. */
@Composable
fun NoticeItem(notice: Notice) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Text(text = notice.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        // createdAt is optional. Without it the date line is left out.
        notice.createdAt?.let {
            Text(
                text = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(it),
                style = MaterialTheme.typography.bodySmall,
                color = Color.Gray
            )
        }
        Text(text = notice.content, style = MaterialTheme.typography.bodyMedium)
    }
}
