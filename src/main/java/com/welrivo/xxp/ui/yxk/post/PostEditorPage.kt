/*
 * Lets the user write a post title and body, attach up to nine images, and publish to the given
 * school through PostEditorViewModel.publishPost. The call also carries the user id stored in
 * shared preferences and the device model. The view model's isPublishing and uploadProgress flows
 * drive the publish button, which is disabled during upload and shows progress over the number of
 * images. On success the page shows a toast and pops itself; on error it only shows the message,
 * so the form stays filled in.
 */
package com.welrivo.xxp.ui.yxk.post

import android.content.Context
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import android.net.Uri
import coil.compose.AsyncImage
import com.welrivo.xxp.viewmodel.yxk.post.PostEditorViewModel

/** 发帖编辑页：标题、内容、最多 9 张图片。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostEditorPage(
    navController: NavController,
    schoolId: Int,
    viewModel: PostEditorViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val isPublishing by viewModel.isPublishing.collectAsState()
    val uploadProgress by viewModel.uploadProgress.collectAsState()
    // Read once per composition lifetime. A missing "id" preference gives -1, and the Long is
    // narrowed to Int before it is passed on.
    val userId = remember { context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getLong("id", -1).toInt() }
    // rememberSaveable keeps the title and body across activity recreation.
    var title by rememberSaveable { mutableStateOf("") }
    var content by rememberSaveable { mutableStateOf("") }
    // Images use plain remember, so unlike the text they are lost when the activity is recreated.
    var images by remember { mutableStateOf(emptyList<Uri>()) }
    // Picks are appended and cut to nine, so any excess from the latest pick is dropped; a
    // cancelled pick changes nothing.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) images = (images + uris).take(9)
    }
    Scaffold(topBar = {
        TopAppBar(
            title = { Text("发布帖子") },
            navigationIcon = { IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } }
        )
    }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = { Text("标题") }, singleLine = true)
            // weight(1f) lets the body field take all the height left over by the other controls.
            OutlinedTextField(content, { content = it }, Modifier.fillMaxWidth().weight(1f), label = { Text("内容") })
            OutlinedButton(onClick = { picker.launch("image/*") }) { Text("选择图片（${images.size}/9）") }
            LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Thumbnails only; there is no way to remove an image once it is picked here.
                items(images) { AsyncImage(it, null, Modifier.size(80.dp), contentScale = ContentScale.Crop) }
            }
            // While publishing, the label shows the upload count against the number of images,
            // such as "上传中 2/5".
            Button(
                onClick = {
                    viewModel.publishPost(schoolId, userId, title, content, Build.MODEL, images, context,
                        onSuccess = {
                            Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show()
                            navController.popBackStack()
                        },
                        onError = { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() })
                },
                enabled = !isPublishing,
                modifier = Modifier.fillMaxWidth()
            ) { Text(if (isPublishing) "上传中 $uploadProgress/${images.size}" else "发布") }
        }
    }
}
