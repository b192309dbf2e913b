/*
 * Shows one post with its images, counts and comments, and opens a dialog for commenting on the
 * post or replying to a comment. All content comes from the view model's state flows, and the
 * screen keeps two pieces of UI state of its own. `preview` holds an image list and a start index
 * for ImagePreviewer. `replyTo` decides whether the dialog is open and which submit call it makes:
 * 0 uses submitComment, a commentId uses submitReplyComment. The dialog closes when a submit's
 * onSuccess sets `replyTo` back to null; on error only a toast appears and the dialog stays open.
 */
package com.welrivo.xxp.ui.yxk.post

import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.welrivo.xxp.network.post.comment.Comment
import com.welrivo.xxp.utils.ImagePreviewer
import com.welrivo.xxp.utils.permissionManager.rememberSaveImageHandler
import com.welrivo.xxp.viewmodel.yxk.post.PostDetailViewModel

/** 帖子详情：正文、图片、评论与楼中回复；底部输入评论，点“回复”回复某条评论。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostDetailScreen(
    navController: NavController,
    postId: Int,
    userId: Int,
    fromSquare: Boolean,
    viewModel: PostDetailViewModel = hiltViewModel()
) {
    // Used for toasts and also passed to both submit calls.
    val context = LocalContext.current
    // Each collected flow recomposes the screen whenever the view model emits a new value.
    val post by viewModel.postDetail.collectAsState()
    val comments by viewModel.comments.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val error by viewModel.error.collectAsState()
    val event by viewModel.event.collectAsState()
    // Handed to ImagePreviewer as its save callback, called with the URL of the image being
    // viewed.
    val saveImage = rememberSaveImageHandler()
    // The image list and the index to open at, or null while no previewer is shown; for example,
    // tapping the third post image sets (urls, 2).
    var preview by remember { mutableStateOf<Pair<List<String>, Int>?>(null) }
    // null: dialog closed; 0: a comment on the post; otherwise the commentId being replied to.
    var replyTo by remember { mutableStateOf<Int?>(null) }
    // The post and every comment or reply image use this one callback, so all taps open the same
    // previewer.
    val onImageClick: (List<String>, Int) -> Unit = { list, index -> preview = list to index }

    // The effect restarts only when the `event` value changes; a null event shows nothing, and a
    // non-null one is shown once as a toast before clearEvent is called.
    LaunchedEffect(event) {
        event?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show(); viewModel.clearEvent() }
    }

    // The bottom bar's "write comment" button only exists once the post has loaded and sets
    // `replyTo` to 0, which opens the dialog in post-comment mode.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("帖子详情") },
                navigationIcon = { IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } }
            )
        },
        bottomBar = {
            if (post != null) OutlinedButton(onClick = { replyTo = 0 }, Modifier.fillMaxWidth().padding(8.dp)) { Text("写评论…") }
        }
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The spinner is shown only while nothing has loaded yet; a reload with a post already
            // present keeps the content on screen instead.
            if (loading && post == null) item { CircularProgressIndicator(Modifier.padding(16.dp)) }
            // An error is shown as its own item above the post, so an error and an already loaded
            // post can appear together.
            error?.let { item { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(vertical = 16.dp)) } }
            // The comments are emitted inside this block, so they are not shown until the post
            // itself is non-null.
            post?.let { p ->
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The source-circle line appears only when the screen was opened from the
                        // square.
                        if (fromSquare) Text("来自 ${p.schoolName}圈子", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
                        Author(p.userAvatar, p.userName, formatTimeDifference(p.created_at))
                        Text(p.title, style = MaterialTheme.typography.titleLarge)
                        Text(p.content, style = MaterialTheme.typography.bodyLarge)
                        // The URL list is built once per post, so each image's click passes the
                        // whole list plus its own position; tapping the second of three images
                        // opens the previewer at index 1.
                        val urls = p.images.map { it.image_url }
                        urls.forEachIndexed { i, url ->
                            AsyncImage(url, "帖子图片", Modifier.fillMaxWidth().clip(MaterialTheme.shapes.medium).clickable { onImageClick(urls, i) }, contentScale = ContentScale.FillWidth)
                        }
                        // These counts are the post's own fields, not derived from the size of the
                        // loaded comments list.
                        Text("赞 ${p.likeCount} · 评论 ${p.commentCount}", color = Color.Gray, style = MaterialTheme.typography.bodySmall)
                        HorizontalDivider()
                    }
                }
                // Lazy items need unique keys, so two comments with the same commentId would make
                // the list throw. Tapping reply on a comment sets `replyTo` to that comment's id,
                // which opens the dialog in reply mode.
                items(comments, key = { it.commentId }) { c -> CommentBlock(c, onImageClick) { replyTo = c.commentId } }
            }
        }
    }

    // Drawn after the Scaffold so it appears over the screen. Dismissing clears `preview`, and the
    // message callback turns any text from the previewer into a toast.
    preview?.let { (images, index) ->
        ImagePreviewer(images, index, { preview = null }, { url -> saveImage(url) }, { msg -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show() })
    }
    // A target of 0 posts a new comment; any other value replies to that commentId. Only onSuccess
    // clears `replyTo`, so after a failure the dialog and its text stay as they were.
    replyTo?.let { target ->
        CommentInputDialog(
            viewModel = viewModel,
            title = if (target == 0) "发表评论" else "回复评论",
            onDismiss = { replyTo = null },
            onSend = { text, images ->
                val onError: (String) -> Unit = { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
                if (target == 0) viewModel.submitComment(postId, userId, text, images, context, onSuccess = { replyTo = null }, onError = onError)
                else viewModel.submitReplyComment(postId, target, userId, text, images, context, onSuccess = { replyTo = null }, onError = onError)
            }
        )
    }
}

/**
 * Author row: a 32dp avatar cropped to a circle, with the name and time stacked beside it.
 */
@Composable
private fun Author(avatar: String, name: String, time: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(avatar, "用户头像", Modifier.size(32.dp).clip(CircleShape), contentScale = ContentScale.Crop)
        Column(Modifier.padding(start = 8.dp)) {
            Text(name, style = MaterialTheme.typography.bodyMedium)
            Text(time, color = Color.Gray, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * Top-level comment with its author, text, images and a reply button, followed by its replies
 * indented 24dp. Replies have no reply button of their own, so a reply always targets the
 * top-level comment.
 */
@Composable
private fun CommentBlock(comment: Comment, onImageClick: (List<String>, Int) -> Unit, onReply: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Author(comment.userAvatar, comment.userName, formatTimeDifference(comment.createdAt))
        Text(comment.content)
        // The image row is only composed when there are images. The item body is built once per
        // row, and each item calls it with its LazyItemScope and index.
        if (comment.commentImages.isNotEmpty()) LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            val content = CommentItemContent(comment.commentImages, onImageClick, comment)
            items(comment.commentImages.size) { content(this, it) }
        }
        TextButton(onClick = onReply) { Text("回复") }
        // Replies are laid out eagerly inside the parent comment's lazy item rather than as lazy
        // items of their own.
        comment.replies.forEach { reply ->
            Column(Modifier.padding(start = 24.dp)) {
                // A reply shows only the name and content, without an avatar or time.
                Text("${reply.userName}：${reply.content}", style = MaterialTheme.typography.bodyMedium)
                if (reply.commentImages.isNotEmpty()) LazyRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    val content = ReplyCommentGroupItemContent(reply.commentImages, onImageClick, reply)
                    items(reply.commentImages.size) { content(this, it) }
                }
            }
        }
        HorizontalDivider()
    }
}

/** 评论/回复输入框：文字草稿自动保存，可附图片。 */
@Composable
private fun CommentInputDialog(
    viewModel: PostDetailViewModel,
    title: String,
    onDismiss: () -> Unit,
    onSend: (String, List<Uri>) -> Unit
) {
    // While a submit is in flight, this disables the send button so it cannot be pressed twice.
    val isPublishing by viewModel.isPublishing.collectAsState()
    // The text starts from the saved draft. The dialog leaves composition whenever `replyTo` is
    // null, so each reopening loads the draft again.
    var text by remember { mutableStateOf(viewModel.loadCommentDraft()) }
    // Attached images are not part of the draft and start empty each time the dialog opens.
    var images by remember { mutableStateOf(emptyList<Uri>()) }
    // New picks are appended and the list is cut to nine; with 7 attached and 4 picked, the last
    // two picks are dropped. A cancelled pick returns an empty list and changes nothing.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        if (uris.isNotEmpty()) images = (images + uris).take(9)
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                // The draft is saved on every keystroke, so text typed before dismissing or a
                // failed send comes back next time.
                OutlinedTextField(text, { text = it; viewModel.saveCommentDraft(it) }, Modifier.fillMaxWidth(), placeholder = { Text("说点什么…") })
                TextButton(onClick = { picker.launch("image/*") }) { Text("添加图片") }
                if (images.isNotEmpty()) LazyRow {
                    val content = CommentInputDialogItemContent(images)
                    items(images.size) { content(this, it) }
                }
            }
        },
        confirmButton = { TextButton(onClick = { onSend(text, images) }, enabled = !isPublishing) { Text("发送") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}
