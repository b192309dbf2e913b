/*
 * Shows the query entries for one id, with its display name as the heading, and lets each entry be
 * opened either in the app's webview_screen route or in another app through an ACTION_VIEW intent.
 * The screen reads entries, loading and error flows from LQCXDetailViewModel, requests a load
 * whenever id changes, and shows exactly one of spinner, error screen, empty text or list. Retry
 * on the error screen repeats the same load, and its login action goes to onLogin, which does
 * nothing by default.
 */
package com.welrivo.xxp.ui.lqcx

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.welrivo.xxp.ui.base.ErrorScreen
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.viewmodel.lqcx.LQCXDetailViewModel

/** 一个省份的录取查询入口：每个入口可在应用内打开，或交给系统浏览器。 */
@Composable
fun LQCXDetailScreen(
    navController: NavController,
    id: Int,
    name: String,
    viewModel: LQCXDetailViewModel = hiltViewModel(),
    onLogin: () -> Unit = {}
) {
    val context = LocalContext.current
    // Both heights are read on each recomposition and applied as padding, the status bar height on
    // top and the navigation bar height in a second bottom padding, so content clears the system
    // bars.
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    val navBarHeight = WindowUtils.getNavigationBarHeightDp(context)

    val entries by viewModel.queryEntries.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.errorState.collectAsState()

    // Keyed on id, so showing another id in the same composition reloads the entries while plain
    // recompositions do not.
    LaunchedEffect(id) { viewModel.loadQueryEntries(id) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 16.dp, end = 16.dp, top = statusBarHeight)
            .padding(bottom = navBarHeight)
    ) {
        Text(name, style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(16.dp))

        // Copying the delegated error into a local val lets the compiler smart-cast it to non-null
        // in the branch that passes it to ErrorScreen.
        val status = error
        // Loading wins over an error and an error wins over the list, so old entries are hidden
        // while a reload or a failure is shown.
        when {
            isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            status != null -> ErrorScreen(status = status, onRetry = { viewModel.loadQueryEntries(id) }, onLogin = onLogin)
            entries.isEmpty() -> Text("暂无查询入口", color = MaterialTheme.colorScheme.outline)
            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // Keying items by entry id keeps each card tied to its entry if the list changes
                // order; LazyColumn requires these keys to be unique.
                items(entries, key = { it.id }) { entry ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(16.dp)) {
                            Text(entry.name, style = MaterialTheme.typography.titleMedium)
                            Text(entry.url, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.outline)
                            if (!entry.remark.isNullOrBlank()) {
                                Text("备注：${entry.remark}", style = MaterialTheme.typography.bodySmall)
                            }
                            Spacer(Modifier.height(8.dp))
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                // The URL is percent-encoded so it fits as a single argument of
                                // the webview_screen route.
                                OutlinedButton(
                                    onClick = { navController.navigate("webview_screen/${Uri.encode(entry.url)}") },
                                    modifier = Modifier.weight(1f),
                                    shape = RoundedCornerShape(8.dp),
                                    content = ComposableSingletonsLQCXDetailScreen.openButtonContent
                                )
                                // Passes the unencoded URL to whichever app handles ACTION_VIEW
                                // for it.
                                OutlinedButton(
                                    onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(entry.url))) },
                                    modifier = Modifier.weight(1f),
                                    shape = RoundedCornerShape(8.dp),
                                    content = ComposableSingletonsLQCXDetailScreen.systemBrowserButtonContent
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
