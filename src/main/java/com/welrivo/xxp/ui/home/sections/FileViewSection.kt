/*
 * Shows a short preview of policy files on the home screen and lets each one be downloaded.
 * FileViewSection reads three pieces of state from FileViewModel, asks it to fetch once on entry,
 * and chooses between file rows, a spinner and a message. FileItemRow renders one file and starts
 * its download in a coroutine tied to the row's composition. A header button navigates to the zcwj
 * route for the full list.
 */
package com.welrivo.xxp.ui.home.sections

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.welrivo.xxp.network.home.FileItem
import com.welrivo.xxp.ui.home.downloadFile
import com.welrivo.xxp.viewmodel.home.FileViewModel
import kotlinx.coroutines.launch

/** Home policy files: the first few files with a download button each, and a link to the full list (zcwj). */
@Composable
fun FileViewSection(navController: NavHostController, viewModel: FileViewModel = hiltViewModel()) {
    // The by delegates read Compose state held by the view model, so a change to any of the three
    // recomposes this section.
    val fileItems by viewModel.fileItems
    val isLoading by viewModel.isLoading
    val errorMessage by viewModel.errorMessage

    // Keyed on Unit, the fetch runs once when the section enters composition, not on every
    // recomposition; it repeats only if the section leaves and comes back.
    LaunchedEffect(Unit) { viewModel.fetchFileData() }

    Row(verticalAlignment = Alignment.CenterVertically) {
        BreadcrumbNavigation(routeTitles = "主页 / 政策文件")
        // The weighted spacer takes the leftover width and pushes the 查看全部 button to the right
        // edge.
        Spacer(Modifier.weight(1f))
        TextButton(onClick = { navController.navigate("zcwj") }) { Text("查看全部") }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Order matters: loaded items stay visible even while a reload runs, the spinner shows
        // only when the list is empty, and an empty list with no error falls back to 暂无文件.
        when {
            // take(3) caps the preview: a list of 10 files shows the first three, and a list of 2
            // shows both.
            fileItems.isNotEmpty() -> fileItems.take(3).forEach { FileItemRow(it) }
            isLoading -> CircularProgressIndicator(modifier = Modifier.padding(16.dp))
            else -> Text(text = errorMessage ?: "暂无文件", color = Color.Gray, modifier = Modifier.padding(16.dp))
        }
    }
}

/** One policy file: type tag, name, tags, download count and a download button (saved to Downloads). */
@Composable
fun FileItemRow(item: FileItem) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Surface(color = fileTagColor(item.fileType), shape = RoundedCornerShape(4.dp)) {
                Text(
                    text = item.fileType.uppercase(),
                    color = Color.White,
                    style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                )
            }
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.fileName,
                    fontWeight = FontWeight.Bold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = "${item.tags}  下载 ${item.downloadCount} 次",
                    style = MaterialTheme.typography.bodySmall,
                    color = Color.Gray
                )
            }
            // The coroutine comes from rememberCoroutineScope, so it is cancelled if this row
            // leaves composition before the download finishes.
            TextButton(onClick = { scope.launch { downloadFile(context, item.downloadLink, item.fileName) } }) {
                Text("下载")
            }
        }
    }
}
