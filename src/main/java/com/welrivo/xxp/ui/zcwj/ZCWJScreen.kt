/*
 * Shows the policy file list from ZCWJViewModel under a header, padded below the status bar. Three
 * flows drive the screen: files, isLoading and errorMessage. They are collected as state, so each
 * emission recomposes. A when picks one view: the list whenever files exist, otherwise a spinner
 * while loading, otherwise a message with a retry button that calls loadFiles().
 */
package com.welrivo.xxp.ui.zcwj

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrivo.xxp.ui.home.sections.FileItemRow
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.viewmodel.zcwj.ZCWJViewModel

/** Route "zcwj": every policy file, each with a download button. */
@Composable
fun ZCWJScreen(viewModel: ZCWJViewModel = hiltViewModel()) {
    val files by viewModel.files.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()
    val statusBarHeight = WindowUtils.getStatusBarHeight(LocalContext.current)

    Column(modifier = Modifier.fillMaxSize().padding(top = statusBarHeight)) {
        Text(
            text = "政策文件",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Order matters here. Files take priority over loading, so a reload that keeps earlier
            // files shows them instead of the spinner. The message view appears only when there
            // are no files and no load is running.
            when {
                files.isNotEmpty() -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp)
                ) {
                    // downloadLink must be unique within files, because LazyColumn requires
                    // distinct keys. The key also keeps each row's state tied to the same file
                    // when the list changes.
                    items(files, key = { it.downloadLink }) { FileItemRow(it) }
                }
                isLoading -> CircularProgressIndicator()
                else -> Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center
                ) {
                    // A null errorMessage falls back to the empty-list text, so this one view
                    // serves both a failure and an empty result.
                    Text(text = errorMessage ?: "暂无文件", color = Color.Gray)
                    Spacer(Modifier.height(12.dp))
                    Button(onClick = { viewModel.loadFiles() }) { Text("重试") }
                }
            }
        }
    }
}
