/*
 * Shows a pull-to-refresh feed of posts with a loading spinner, an empty-state message, a
 * scrolling header and one card per post, plus a full-screen image previewer layered on top. Posts
 * and the loading flag come from SquareViewModel flows, and refresh clears the list and then loads
 * again. Deletion goes through CirclePageViewModel. Card callbacks either navigate to the detail
 * route or fill the three preview state variables, and those variables decide whether
 * ImagePreviewer is drawn over the list in the same Box.
 */
package com.welrivo.xxp.ui.square

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.welrivo.xxp.utils.ImagePreviewer
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.utils.permissionManager.rememberSaveImageHandler
import com.welrivo.xxp.viewmodel.square.SquareViewModel
import com.welrivo.xxp.viewmodel.yxk.CirclePageViewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState

@Composable
fun SquareScreen(
    navController: NavController,
    viewModel: SquareViewModel = hiltViewModel(),
    circleViewModel: CirclePageViewModel = hiltViewModel()
) {
    // Both flows are collected as Compose state, so each new emission recomposes the screen and
    // re-evaluates the branch choice below.
    val posts by viewModel.posts.collectAsState()
    val loading by viewModel.loading.collectAsState()
    val context = LocalContext.current
    val saveImageHandler = rememberSaveImageHandler()  // 图片保存处理器
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)  // 状态栏高度
    val navigationBarHeight = WindowUtils.getNavigationBarHeightDp(context)  //  导航栏高度

    // The id is read only once per composition because remember has no keys, so a later change to
    // the stored value is not picked up here. A missing entry gives -1, and the Long is narrowed
    // to Int.
    val userId = remember {
        val prefs = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        prefs.getLong("id", -1L).toInt()
    }

    // 图片预览相关状态
    var showPreviewer by remember { mutableStateOf(false) }
    // These three values stay in composition only. Dismissing the previewer clears just the flag
    // and keeps the last list and index.
    var previewImages by remember { mutableStateOf<List<String>>(emptyList()) }
    var previewIndex by remember { mutableStateOf(0) }

    // Accompanist SwipeRefresh 状态
    val swipeRefreshState = rememberSwipeRefreshState(loading)

    // The Unit key makes this load run once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadRandomPosts()
    }

    // 下拉刷新组件
    SwipeRefresh(
        state = swipeRefreshState,
        onRefresh = {
            viewModel.clearPosts()
            viewModel.loadRandomPosts()
        },
        modifier = Modifier.fillMaxSize()
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            when {
                // Branch order matters. The spinner appears only while loading with nothing to
                // show. When posts already exist, a reload keeps the list visible and leaves the
                // indicator to SwipeRefresh.
                loading && posts.isEmpty() -> {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                }

                // This branch is reached only when not loading, because the loading-and-empty case
                // is caught first.
                posts.isEmpty() -> {
                    Text(
                        text = "暂无帖子，去发布一条吧！",
                        modifier = Modifier.align(Alignment.Center),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }

                else -> {
                    // Padding by the status and navigation bar heights keeps the first and last
                    // items clear of the system bars.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(start = 16.dp, top = statusBarHeight, end = 16.dp, bottom = navigationBarHeight),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // 顶部 Logo 区域
                        item {
                            // The header is a list item, so it scrolls away with the posts and is
                            // not drawn in the spinner or empty branches.
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 16.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                                verticalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                Text(
                                    text = "校园圈广场",
                                    style = MaterialTheme.typography.titleLarge,
                                    color = MaterialTheme.colorScheme.primary
                                )
                                Text(
                                    text = "发现校园圈新鲜事",
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant
                                )
                            }
                        }

                        // Posts are keyed by position only. A card tap builds the detail route
                        // from post_id and userId. For example, post_id 42 and userId 7 give
                        // "postDetail/42/7?fromSquare=true", and with no stored id the middle
                        // segment is -1. The delete toast appears as soon as the request is
                        // issued, not when it completes.
                        items(posts) { post ->
                            SquarePostCard(
                                post = post,
                                navController = navController,
                                onCardClick = {
                                    navController.navigate("postDetail/${post.post_id}/${userId}?fromSquare=true")
                                },
                                // 图片预览回调，接收图片列表和起始索引
                                onImagePreview = { images, index ->
                                    previewImages = images
                                    previewIndex = index
                                    showPreviewer = true
                                },
                                // 删除按钮回调
                                onDeleteClick = { postId ->
                                    circleViewModel.deletePost(postId, userId)
                                    // 显示删除中的提示
                                    Toast.makeText(context, "正在删除帖子...", Toast.LENGTH_SHORT).show()
                                }
                            )
                        }
                    }
                }
            }

            // 图片预览组件
            if (showPreviewer && previewImages.isNotEmpty()) {
                // Placed after the list inside the Box, the previewer draws on top of it. The
                // previewer is shown only while the flag is set and the image list is non-empty.
                // The share action passes the image URL to the save handler, and messages are
                // shown as short toasts.
                ImagePreviewer(
                    images = previewImages,
                    initialIndex = previewIndex,
                    onDismiss = { showPreviewer = false },
                    onShare = { imageUrl -> saveImageHandler(imageUrl) },
                    showToast = { message ->
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    }
                )
            }
        }
    }
}
