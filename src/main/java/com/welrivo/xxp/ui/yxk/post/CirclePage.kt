/*
 * Renders a school's discussion-circle screen, with a header card, a posts/reviews filter bar, a
 * pull-to-refresh list and a floating menu that opens the post or review editor. CirclePage reads
 * every piece of data from the CirclePageViewModel state flows. It calls loadData once with the
 * school code, then loads posts each time a school detail arrives, so the post calls use the
 * numeric schoolId rather than the code. The filter bar's callbacks write the tab and sort state
 * back into CirclePage, which forwards sort codes to the view model. formatTimeDifference turns a
 * "yyyy-MM-dd HH:mm:ss" timestamp into a relative label such as minutes, hours or days ago.
 */
package com.welrivo.xxp.ui.yxk.post

import android.content.Context
import android.widget.Toast
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.welrivo.xxp.network.schoolDetial.SchoolDetailResponse
import com.welrivo.xxp.ui.yxk.rating.RatingList
import com.welrivo.xxp.utils.ImagePreviewer
import com.welrivo.xxp.utils.isTablet
import com.welrivo.xxp.utils.permissionManager.rememberSaveImageHandler
import com.welrivo.xxp.viewmodel.yxk.CirclePageViewModel
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 学校圈子页面
 */
@Composable
fun CirclePage(
    navController: NavController,
    schoolCode: String, // 学校Code（统一跳转参数）
    onPostClick: (postId: Int) -> Unit,
    viewModel: CirclePageViewModel = hiltViewModel(),
) {
    // The context serves three jobs here: reading the saved user id from SharedPreferences,
    // showing toasts and checking for a tablet layout.
    val context = LocalContext.current
    // 学校详情状态
    val schoolDetailState by viewModel.schoolDetail.collectAsState()
    // Each collectAsState call recomposes the page whenever its flow emits, so everything below
    // reflects the latest view-model values.
    val isLoadingState by viewModel.isLoading.collectAsState()
    val postsState by viewModel.posts.collectAsState()
    val totalPosts by viewModel.totalPosts.collectAsState()
    val eventState by viewModel.event.collectAsState()
    val errorState by viewModel.error.collectAsState()
    val saveImage = rememberSaveImageHandler()
    // The "热度" figure is only the sum of commentCount over the posts loaded so far, not a server
    // total; posts with 2, 0 and 5 comments give 7, and it grows as loadMorePosts appends pages.
    val totalComments = postsState.sumOf { it.commentCount }
    // 用户ID（从本地存储读取）
    val userId =
        remember { context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getLong("id", -1).toInt() }
    // tabIndex：0=帖子，1=点评（一级导航，优先显示）
    val tabIndex = remember { mutableStateOf(0) }
    // sortType：2=默认，3=最新，4=最热（二级导航，辅助显示）
    val sortType = remember { mutableStateOf(2) } // 默认选"默认"
    // These three states drive the image previewer: the flag shows or hides it, and the list and
    // index tell it what to display and where to start.
    val showImages = remember { mutableStateOf(false) }
    val images = remember { mutableStateOf(emptyList<String>()) }
    val imageIndex = remember { mutableStateOf(0) }
    // Computed once and remembered, so the phone-or-tablet choice for post clicks does not change
    // while this composition lives.
    val isTablet = remember { context.isTablet() }
    // Unlike tabIndex and sortType, which use plain remember and go back to their defaults when
    // saved state is restored, this flag is saveable, so a recreated screen does not call loadData
    // a second time.
    val isInitialized = rememberSaveable { mutableStateOf(false) }

    // 点击帖子图片时打开图片预览
    fun onImageClick(list: List<String>, index: Int) {
        // The list and start index are written before the flag, so the previewer gets the tapped
        // post's images from its first frame.
        images.value = list
        imageIndex.value = index
        showImages.value = true
    }

    // 初始化数据（仅在组件首次创建且未初始化时加载）
    LaunchedEffect(Unit) {
        // The Unit key already runs this effect only on first composition; the saved flag also
        // covers recreation, where the effect would otherwise run again.
        if (!isInitialized.value) {
            viewModel.loadData(schoolCode) // 加载学校详情
            isInitialized.value = true
        }
    }
    // 监听学校详情变化，自动加载帖子（确保学校详情加载完成后再加载帖子）
    LaunchedEffect(schoolDetailState) {
        // schoolDetailState stays null until loadData succeeds, and this effect is keyed on it, so
        // posts load only once a detail object exists and again whenever a different one is
        // emitted.
        schoolDetailState?.let {
            viewModel.loadPosts(it.schoolId, userId)
        }
    }

    LaunchedEffect(eventState) {
        // The event is cleared after the toast so the key goes back to null; an identical message
        // sent later then changes the key again and shows a new toast.
        eventState?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearEvent() // 重置事件，避免重复显示
        }
    }

    LaunchedEffect(errorState) {
        // This effect shows a toast only when the error value changes to a non-null message.
        errorState?.let { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    }

    if (showImages.value) {
        // onShare hands the URL to the save-image handler, and the last lambda toasts any message
        // the previewer reports.
        ImagePreviewer(
            images = images.value,
            initialIndex = imageIndex.value,
            onDismiss = { showImages.value = false }, onShare = { url ->
                saveImage(url)
            }, { msg ->
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            }
        )
    }

    // Both menu actions do nothing until the school detail has loaded, because the editor routes
    // need its numeric schoolId.
    Scaffold(
        Modifier.fillMaxSize(), floatingActionButton = {
            FloatingActionMenu(
                onPostClick = {
                    schoolDetailState?.let {
                        navController.navigate("postEditorPage/${it.schoolId}")
                    }
                }, onReviewClick = {
                    schoolDetailState?.let {
                        navController.navigate("ratingEditorPage/${it.schoolId}")
                    }
                })
        }) { paddingValues ->
        // 主要内容区域（圈子区头卡片 + 上部分卡片 + 列表）
        Column(
            Modifier
                .padding(paddingValues)
                .padding(16.dp)
        ) {
            // 加载中
            if (isLoadingState && schoolDetailState == null) {
                // The spinner covers only the first load, when no detail exists yet; later
                // refreshes keep the content visible and rely on the swipe indicator.
                CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            } else {
                // 圈子区头卡片
                schoolDetailState?.let { schoolDetail ->
                    SchoolInfoCardCircle(
                        schoolDetail = schoolDetail,
                        postCount = totalPosts,
                        totalComments = totalComments
                    )
                }

                // 间距
                Spacer(modifier = Modifier.height(16.dp))

                // 帖子/点评切换与排序筛选栏
                MiniFilterBar(
                    leftSelected = tabIndex.value,
                    rightSelected = sortType.value,
                    // 左侧"帖子/点评"切换
                    onLeftSelected = { index ->
                        tabIndex.value = index
                    },
                    // 右侧"默认/最新/最热"切换→触发对应列表排序
                    onRightSelected = { index ->
                        sortType.value = index
                        // 调用ViewModel切换排序
                        when (index) {
                            // The sort codes are 2, 3 and 4, matching MiniFilterBar's right-hand
                            // tabs, and any other value changes only the highlight. Sorting is
                            // applied only to the post list, because RatingList does not receive
                            // sortType.
                            2 -> viewModel.sortPostsByDefault()
                            3 -> viewModel.sortPostsByLatest()
                            4 -> viewModel.sortPostsByHottest()
                        }
                    },
                )

                // 间距
                Spacer(modifier = Modifier.height(16.dp))

                // 帖子/点评列表（支持下拉刷新）
                val swipeRefreshState = rememberSwipeRefreshState(isLoadingState)
                // rememberSwipeRefreshState is given isLoadingState on every recomposition, so the
                // pull indicator follows the view model's loading flag instead of ending when the
                // gesture does.
                SwipeRefresh(
                    state = swipeRefreshState,
                    onRefresh = {
                        // 刷新逻辑
                        schoolDetailState?.let {
                            // A refresh before the detail has loaded is ignored, because there is
                            // no schoolId to reload with.
                            viewModel.refresh(it.schoolId, userId)
                        }
                    }
                ) {
                    // Tab 0 shows posts and any other value shows reviews, so only posts get like,
                    // delete, paging and image-preview handling here.
                    if (tabIndex.value == 0) {
                        PostContentCard(
                            posts = postsState,
                            currentUserId = userId,
                            isLoading = isLoadingState,
                            onImageClick = ::onImageClick,
                            onLikeClicked = { postId ->
                                viewModel.handleLikeClick(postId, userId)
                            },
                            onPostClick = { post ->
                                if (isTablet) {
                                    // On tablets the post id goes to the caller, which handles
                                    // showing it.
                                    onPostClick(post.post_id) // 平板：交由外部处理
                                } else {
                                    // On phones the detail route carries both the post id and the
                                    // saved user id, which is -1 when none was stored.
                                    navController.navigate("postDetail/${post.post_id}/$userId") // 手机路由跳转
                                }
                            },
                            loadMorePosts = {
                                schoolDetailState?.let {
                                    // Paging also needs the schoolId, so load-more requests made
                                    // before the detail arrives are dropped.
                                    viewModel.loadMorePosts(it.schoolId, userId)
                                }
                            },
                            onDeleteClick = { postId ->
                                viewModel.deletePost(postId,userId)
                            },
                        )
                    } else {
                        // Reviews receive schoolId 0 while the detail is still null.
                        RatingList( // 点评区列表
                            schoolId = schoolDetailState?.schoolId ?:0,
                            navController = navController
                        )
                    }
                }
            }
        }
    }
}

// 浮动操作菜单
@Composable
fun FloatingActionMenu(
    onPostClick: () -> Unit,
    onReviewClick: () -> Unit
) {
    // Expansion lives only in this composable, so the menu starts collapsed whenever it enters
    // composition.
    var isExpanded by remember { mutableStateOf(false) }

    // Items align to the end and stack from the bottom, so the two action buttons appear above the
    // main button.
    Column(
        modifier = Modifier.padding(16.dp),
        horizontalAlignment = Alignment.End,
        verticalArrangement = Arrangement.Bottom
    ) {
        // 展开时显示两个按钮
        AnimatedVisibility(
            visible = isExpanded,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically()
        ) {
            // Each action button collapses the menu before calling its callback, so the menu is
            // already closed when navigation happens.
            Column(
                modifier = Modifier.padding(bottom = 8.dp),
                horizontalAlignment = Alignment.End
            ) {
                // 发帖按钮
                ExtendedFloatingActionButton(
                    onClick = {
                        isExpanded = false
                        onPostClick()
                    },
                    modifier = Modifier.height(40.dp), shape = CircleShape,
                    text = { Text("发帖") },
                    icon = {}
                )

                // This keeps an 8dp gap between the post and review buttons.
                Spacer(modifier = Modifier.height(8.dp))

                // 点评按钮
                ExtendedFloatingActionButton(
                    onClick = {
                        isExpanded = false
                        onReviewClick()
                    },
                    modifier = Modifier.height(40.dp), shape = CircleShape,
                    text = { Text("点评") },
                    icon = {}
                )
            }
        }

        // 主按钮（切换展开/收起）
        FloatingActionButton(
            onClick = { isExpanded = !isExpanded },
            modifier = Modifier.size(56.dp), shape = CircleShape
        ) {
            // The icon shows Close while the menu is expanded and Add while it is collapsed, the
            // same flag the click toggles.
            Icon(
                imageVector = if (isExpanded) Icons.Default.Close else Icons.Default.Add,
                contentDescription = "展开/收起",
                modifier = Modifier.size(24.dp)
            )
        }
    }
}

/**
 * 学校信息卡片（圈子区头）
 */
@Composable
fun SchoolInfoCardCircle(
    schoolDetail: SchoolDetailResponse,
    postCount: Int,
    totalComments: Int
) {
    // The header card shows the school avatar, the circle name and counts, all taken from the
    // parameters CirclePage passes in.
    Card(
        modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(8.dp)
    ) {
        Column(Modifier.padding(16.dp)) {
            // The avatar sits on the left and the text column on the right; because of weight(1f)
            // the column takes all width the fixed-size items leave.
            Row(
                modifier = Modifier.fillMaxWidth(), // 占满屏幕宽度
                horizontalArrangement = Arrangement.SpaceBetween, // 核心配置：左右分离对齐
                verticalAlignment = Alignment.CenterVertically // 垂直居中
            ) {
                // 校徽
                AsyncImage(
                    model = schoolDetail.schoolAvatar,
                    contentDescription = "学校头像",
                    modifier = Modifier
                        .size(60.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
                // This gap separates the 60dp avatar from the text.
                Spacer(modifier = Modifier.width(16.dp))

                // Because the column is weighted, a long school name wraps inside it instead of
                // pushing the trailing button off the card.
                Column(modifier = Modifier.weight(1f)) {
                    // 圈子名称
                    Text(
                        text = "${schoolDetail.schoolName}圈子",
                        style = MaterialTheme.typography.titleMedium,
                    )


                    // 统计信息
                    Text(
                        text = "$totalComments 热度 · $postCount 帖子",
                        color = Color.Gray, style = MaterialTheme.typography.bodySmall
                    )
                }
                OutlinedButton(
                    onClick = {

                    },
                ) {

                }
            }
        }
    }
}

/**
 * 二级筛选栏
 * @param leftSelected 左侧当前选中下标（0=帖子，1=点评）
 * @param rightSelected 右侧当前选中下标（2=默认，3=最新，4=最热）
 * @param onLeftSelected 左侧选中回调
 * @param onRightSelected 右侧选中回调
 */
@Composable
fun MiniFilterBar(
    leftSelected: Int,
    rightSelected: Int,
    onLeftSelected: (Int) -> Unit,
    onRightSelected: (Int) -> Unit
) {
    // Two groups are pushed to opposite ends: the content tabs on the left and the sort tabs on
    // the right.
    Row(
        modifier = Modifier
            .fillMaxWidth() // 宽度与列表一致（贴满容器）
            .padding(horizontal = 4.dp), // 左右微小内边距，不裁剪
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 左侧两个可选操作：帖子、点评
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A tab is highlighted when leftSelected equals its own index, and clicking it reports
            // that fixed index.
            FilterTab(
                text = "帖子",
                isSelected = leftSelected == 0,
                onClick = { onLeftSelected(0) })
            FilterTab(
                text = "点评",
                isSelected = leftSelected == 1,
                onClick = { onLeftSelected(1) })
        }
        // 右侧三个可选操作：默认、最新、最热
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The right-hand callbacks report sort codes 2, 3 and 4, not positions 0 to 2, and
            // CirclePage's when block depends on those values.
            FilterTab(
                text = "默认",
                isSelected = rightSelected == 2,
                onClick = { onRightSelected(2) })
            FilterTab(
                text = "最新",
                isSelected = rightSelected == 3,
                onClick = { onRightSelected(3) })
            FilterTab(
                text = "最热",
                isSelected = rightSelected == 4,
                onClick = { onRightSelected(4) })
        }
    }
}

/**
 * 筛选栏的单个可选文本（紧凑样式）
 */
@Composable
fun FilterTab(
    text: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // The fixed 24dp height and zero vertical padding keep the tabs compact.
    TextButton(
        onClick = onClick,
        modifier = Modifier.height(24.dp),
        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 0.dp)
    ) {
        // Selection is shown only by text color, primary when selected and gray otherwise.
        Text(
            text = text,
            color = if (isSelected) MaterialTheme.colorScheme.primary else Color.Gray,
            fontSize = 13.sp,
        )
    }
}

/**
 * 格式化时间差（如“3分钟前”）
 */
fun formatTimeDifference(createdAtStr: String): String {
    // An empty string returns "未知时间" without any parsing.
    return if (createdAtStr.isEmpty()) {
        "未知时间"
    } else try {
        // 解析时间格式
        val dateParser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // parse throws on text that does not match the pattern, which the catch below handles; the
        // elvis returns "" if a null Date arrives. The text is read in the device's default time
        // zone.
        val createdDate = dateParser.parse(createdAtStr) ?: return ""

        val createdMillis = createdDate.time
        val nowMillis = System.currentTimeMillis()
        // A creation time later than now gives a negative difference.
        val diffMillis = nowMillis - createdMillis

        // 时间差计算
        val diffMinutes = diffMillis / (1000 * 60)
        // Integer division on a Long truncates, so 90 minutes gives diffHours 1; the per-day
        // divisor, 86,400,000, still fits in an Int.
        val diffHours = diffMillis / (1000 * 60 * 60)
        val diffDays = diffMillis / (1000 * 60 * 60 * 24)

        // 根据时间差返回不同格式
        when {
            // Any difference under one minute, including a negative one, yields "刚刚".
            diffMinutes < 1 -> "刚刚"
            // Minutes are shown only from 1 to 59; at 150 minutes this check fails, diffHours is 2
            // and the label is "2小时前".
            diffMinutes in 1..59 -> "${diffMinutes}分钟前"
            // From 24 hours on, the days branch is used; 30 hours gives diffDays 1 and "1天前".
            diffHours in 1..23 -> "${diffHours}小时前"
            else -> "${diffDays}天前"
        }
    } catch (e: Exception) {
        // Any parsing or arithmetic failure is printed to the log, and an empty label is returned
        // instead of throwing.
        e.printStackTrace()
        "" // 解析失败返回空
    }
}
