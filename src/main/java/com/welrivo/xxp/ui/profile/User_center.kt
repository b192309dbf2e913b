/*
 * Builds the profile screen with Jetpack Compose. On first composition it reads the saved login
 * JSON from SharedPreferences. It then either sends the user to the login route or asks
 * UserProfileViewModel to fetch that user's profile. The screen observes the ViewModel's profile,
 * loading and error flows and shows exactly one of a spinner, an error text or the profile. The
 * profile view is a header, two cards of icon/label/value rows and action buttons. The header
 * shares the same ViewModel so it can upload a picked avatar and react to its upload status, while
 * maskPhone and maskIp hide parts of contact data before display.
 */
package com.welrivo.xxp.ui.profile

import android.content.Context
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AccessTime
import androidx.compose.material.icons.outlined.AccountBox
import androidx.compose.material.icons.outlined.Cake
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Note
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material.icons.outlined.Router
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material.icons.outlined.Wc
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.welrivo.xxp.network.reponse.LoginResponse
import com.welrivo.xxp.utils.FileUtils
import com.welrivo.xxp.utils.ImagePreviewer
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.utils.permissionManager.rememberPermissionRequester
import com.welrivo.xxp.utils.permissionManager.rememberSaveImageHandler
import com.welrivo.xxp.viewmodel.profile.UserProfileViewModel
import com.google.gson.Gson
import kotlinx.coroutines.launch

/**
 * 用户中心主页面（User_center）
 *
 * 用于展示用户个人信息，包括头像、基本资料、账户信息及功能操作区（如编辑资料和客服联系等）。
 *
 * 主要功能：
 * 1️⃣ 加载并获取当前登录用户信息；
 * 2️⃣ 根据 ViewModel 状态展示不同 UI（加载中、错误、已加载）；
 * 3️⃣ 支持头像上传和预览；
 * 4️⃣ 支持跳转编辑资料页面；
 * 5️⃣ 若 未登录 或 用户 ID 无效，则自动跳转到登录页。
 *
 * 依赖组件：
 * - Hilt 注入的 [UserProfileViewModel] 提供用户数据；
 * - Coil 用于加载头像；
 * - SharedPreferences 用于存储登录状态下的用户信息；
 * - Jetpack Navigation 控制页面跳转。
 *
 * @param navController 控制页面跳转的 [NavHostController]
 */

@Composable
fun User_center(navController: NavHostController) {
    // The context is used for SharedPreferences, the window inset helpers and every Toast on this
    // screen.
    val context = LocalContext.current
    // The same preferences file and "user_info" key must hold the login JSON written at sign-in,
    // or this screen always redirects to login.
    val sharedPreferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)

    // This one ViewModel instance is also handed to UserProfileViewModel consumers below, so the
    // header's upload status and this screen's profile come from the same object.
    val userProfileViewModel: UserProfileViewModel = hiltViewModel()
    val loginUserInfo = remember { mutableStateOf<LoginResponse?>(null) }

    // Each collectAsState recomposes the screen whenever its flow emits, which is how the result
    // of fetchUserProfile reaches the UI.
    val userProfile by userProfileViewModel.userProfile.collectAsState()
    val isLoading by userProfileViewModel.isLoading.collectAsState()
    val errorMessage by userProfileViewModel.errorMessage.collectAsState()
    // The status bar height is applied as top padding so the spinner and content start below the
    // status bar instead of under it.
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    val navigationBarHalfHeight = WindowUtils.getNavigationBarHalfHeightDp(context)

    // The dialog flag lives here rather than in the dialog so that both the button and the
    // dialog's dismiss callback can change it.
    val showContactDialog = remember { mutableStateOf(false) }
    // Keyed on Unit, this effect runs once when the screen enters composition, not on every
    // recomposition caused by the flows above.
    LaunchedEffect(Unit) {
        // 获取登录的用户信息
        val userInfoJson = sharedPreferences.getString("user_info", null)
        if (!userInfoJson.isNullOrEmpty()) {
            // Gson maps the stored JSON onto LoginResponse; only its id is used to decide the next
            // step.
            val userInfo = Gson().fromJson(userInfoJson, LoginResponse::class.java)
            loginUserInfo.value = userInfo
            // An id of -1 is treated the same as having no stored login, so the user is sent to
            // log in again.
            if (userInfo.id == -1L) {
                Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show()
                // Login replaces this screen, so back from login leaves it instead of coming back
                // here and being sent to login again.
                navController.navigate("login") { popUpTo("user_center") { inclusive = true } }
            } else {
                // The fetch starts only for a usable id; its outcome arrives later through the
                // isLoading, errorMessage and userProfile flows.
                userProfileViewModel.fetchUserProfile(userInfo.id)
            }
        } else {
            // A missing or empty "user_info" string takes the same route to login as an invalid
            // id.
            Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show()
            navController.navigate("login") { popUpTo("user_center") { inclusive = true } }
        }
    }

    // 根布局容器
    Box(modifier = Modifier.fillMaxSize(),contentAlignment =Alignment.TopStart) {
        // 显示加载状态
        if (isLoading) {
            // Loading wins over every other state, so a stale error or profile is hidden while a
            // fetch is running.
            Box(modifier =  Modifier
                .fillMaxSize()
                .padding(top = statusBarHeight, bottom = 0.dp), contentAlignment = Alignment.TopStart) {
                CircularProgressIndicator()
            }
        }
        // 错误信息显示
        else if (errorMessage != null) {
            // The error branch is checked only when not loading, and the error text replaces the
            // whole profile view.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The !! is needed because errorMessage is a delegated property, so the null check
                // above cannot smart-cast it.
                Text(text = errorMessage!!, color = Color.Red)
            }
        }
        // 展示用户个人信息
        else {
            // If the profile is still null with no loading and no error, nothing is drawn in this
            // branch.
            userProfile?.let { user ->
                val maskedPhone = user.phone?.let { maskPhone(it) } ?: "未设置"
                val maskedRegisterIp = user.registerIp?.let { maskIp(it) } ?: "未设置"
                val maskedLastIP = user.lastLoginIp?.let { maskIp(it) } ?: "未设置"

                // 用户信息显示区
                Column(
                    modifier = Modifier
                        .fillMaxSize() //  让 Column 填满整个 Box
                        .padding(top = statusBarHeight)
                        .padding(bottom = navigationBarHalfHeight)
                        .verticalScroll(rememberScrollState()) //  让 Column 可滚动
                        .padding(16.dp), // ✅ 添加整体 padding
                    horizontalAlignment = Alignment.CenterHorizontally, //  水平居中
                    verticalArrangement = Arrangement.Top //  将组件放在顶部
                ) {
                    // 顶部用户头像和基本信息
                    UserProfileHeader(
                        userAvatar = user.avatar,
                        userName = user.name,
                        vipStatus = user.vip,
                        viewModel = userProfileViewModel,
                        userId = user.id
                    )

                    // In the personal card every nullable field falls back to "未设置", and
                    // UserInfoItem also turns an empty string into "未设置", so null and empty look
                    // the same.
                    Spacer(modifier = Modifier.height(16.dp))

                    // 用户信息卡片展示
                    UserInfoCard(
                        title = "个人信息",
                        userInfoList = listOf(
                            Triple(Icons.Outlined.Person, "姓名", user.name),
                            Triple(Icons.Outlined.Phone, "手机号（账号）", maskedPhone),
                            Triple(Icons.Outlined.Email, "邮箱", user.email ?: "未设置"),
                            Triple(Icons.Outlined.Note, "个性签名", user.note ?: "未设置"),
                            Triple(Icons.Outlined.Cake, "年龄", user.year ?: "未设置"),
                            Triple(Icons.Outlined.Wc, "性别", user.sex ?: "未设置"),
                            Triple(Icons.Outlined.Place, "地区", user.region ?: "未设置"),
                            Triple(Icons.Outlined.AccountBox, "用户类型", user.userType ?: "未设置"),
                        )
                    )

                    // In the account card only the exact string "正常" shows as "启用", so null or any
                    // other value shows "禁用"; likewise only "YES" counts as VIP.
                    Spacer(modifier = Modifier.height(16.dp))

                    // 账户信息卡片展示
                    UserInfoCard(
                        title = "账户信息",
                        userInfoList = listOf(
                            Triple(Icons.Outlined.DateRange, "注册时间", user.registerTime ?: "未设置"),
                            Triple(Icons.Outlined.LocationOn, "注册 IP", maskedRegisterIp),
                            Triple(Icons.Outlined.History, "最近登录时间", user.lastLoginTime ?: "未设置"),
                            Triple(Icons.Outlined.Router, "最近登录 IP", maskedLastIP),
                            Triple(
                                Icons.Outlined.Lock,
                                "账号状态",
                                if (user.enable == "正常") "启用" else "禁用"
                            ),
                            Triple(
                                Icons.Outlined.Star,
                                "VIP 状态",
                                if (user.vip == "YES") "VIP 会员" else "普通用户"
                            ),
                            Triple(Icons.Outlined.AccessTime, "VIP 过期时间", user.vipExpirationTime ?: "未设置"),
                        )
                    )

                    Spacer(modifier = Modifier.height(24.dp))

                    // 底部按钮区域，按钮左右分布
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,// 按钮左右均分
                        verticalAlignment = Alignment.Top // 按钮顶部对齐
                    ) {
                        // 按钮1：编辑个人信息
                        Button(
                            onClick = {
                                navController.navigate("editProfile/${user.id}")
                            }
                        ) {
                            // The edit route carries the user id in its path, so the destination
                            // must declare an "editProfile/{…}" argument of the same form.
                            Text("编辑资料")
                        }

                        // 按钮2：联系客服
                        Button(
                            onClick = { showContactDialog.value = true },
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFFA000)) // 客服按钮颜色
                        ) {
                            // This button only raises the dialog flag; the dialog itself is
                            // composed further down.
                            Text("联系客服")
                        }
                    }
                    // **联系客服弹窗**
                    if (showContactDialog.value) {
                        // The dialog exists only while the flag is true, and dismissing it resets
                        // the flag so the next tap can open it again.
                        ContactServiceDialog(onDismiss = { showContactDialog.value = false })
                    }

                }
            }
        }
    }
}
/**
 * 联系客服弹窗组件。
 *
 * 点击“联系客服”后显示提示信息，可通过确认按钮关闭。
 *
 * @param onDismiss 弹窗关闭回调
 */
@Composable
fun ContactServiceDialog(
    onDismiss: () -> Unit
) {
    // Tapping outside, pressing back and pressing the confirm button all call the same onDismiss,
    // so the caller alone decides visibility.
    AlertDialog(
        onDismissRequest = onDismiss, // 点击背景或按返回键时关闭弹窗
        confirmButton = {
            TextButton(onClick = onDismiss) {
                Text("确定")
            }
        },
        title = {
            Text("联系客服")
        },
        text = {
            Text("客服电话 ")
        }
    )
}

/**
 * 展示用户信息的卡片组件。
 *
 * 每个卡片内展示一组标题类标签（icon + text），适配于分组展示的详细信息模块。
 *
 * @param title 卡片标题文本
 * @param userInfoList 以 Triple 组成的列表（图标、描述、值）
 */
@Composable
fun UserInfoCard(title: String, userInfoList: List<Triple<ImageVector, String, String>>) {
    // The card uses the theme's surfaceVariant color, so it follows light and dark schemes without
    // fixed colors.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The title sits above the rows with an 8 dp gap before the first item.
            Text(title, style = MaterialTheme.typography.titleMedium)

            Spacer(modifier = Modifier.height(8.dp))

            // Each Triple is destructured as icon, label, value, and rows appear in list order, so
            // reordering the list reorders the card.
            userInfoList.forEach { (icon, label, value) ->
                UserInfoItem(icon, label, value)
            }
        }
    }
}

/**
 * 单条用户信息条目。
 *
 * 包括左侧图标、标签和右侧内容。
 * 常用于构造信息卡片中的条目展示。
 *
 * @param icon 图标
 * @param label 标签文本
 * @param value 值内容
 */
@Composable
fun UserInfoItem(icon: ImageVector, label: String, value: String) {
    // Label and value each get weight 1f, so they split the width left over after the icon evenly
    // and a long value wraps inside its half.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description because the label text next to it already names the
        // field.
        Icon(icon, contentDescription = null, tint = Color(0xFF448AFF)) // 蓝色图标
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyLarge
        )

        // An empty value is shown as "未设置", matching the null fallbacks used by the caller.
        Text(

            text = value.ifEmpty { "未设置" },
            modifier = Modifier.weight(1f),
            color = Color.Gray,
            textAlign = TextAlign.End,
            style = MaterialTheme.typography.bodyMedium
        )
    }
    // A divider follows every row, the last one included.
    Divider() // **分割线**
}




// 顶部用户个人信息展示
@Composable
fun UserProfileHeader(
    userAvatar: String?,
    userName: String,
    vipStatus: String?,
    viewModel: UserProfileViewModel,
    userId: Long
) {
    // The two flags keep the options dialog and the full-size preview apart; choosing "查看大图"
    // clears one before setting the other.
    var showAvatarDialog by remember { mutableStateOf(false) }
    var showImagePreview by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Coroutines in this scope are cancelled when the header leaves composition, which also
    // cancels an upload started from the picker callback.
    val scope = rememberCoroutineScope()

    // 头像保存
    val onImagePicked = rememberSaveImageHandler()

    // 观察 ViewModel 的上传状态
    val uploadStatus by viewModel.uploadStatus.collectAsState()

    // 注册 Activity 结果处理器
    val avatarLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            // A null uri, such as when the picker is cancelled, does nothing; a picked file that
            // fails the size check is rejected with a message saying the limit is 1 MB.
            val sizeValid = FileUtils.isFileSizeValid(context, it)
            if (!sizeValid) {//超出大小
                Toast.makeText(context,"头像大小不能超过 1MB",Toast.LENGTH_SHORT).show()
            } else {
                // The upload runs in a coroutine so the picker's result callback returns at once;
                // its progress is reported back through uploadStatus.
                scope.launch {
                    uploadAvatarFile(it, context, viewModel, userId)
                }
            }
        }
    }

    // 封装权限请求器
    val requestAvatarPermission = rememberPermissionRequester(
        onGranted = {
            avatarLauncher.launch("image/*")
        },
        onDenied = {
            Toast.makeText(context, "请开启相册权限以更换头像", Toast.LENGTH_SHORT).show()
        }
    )

    // 监听上传状态变化并显示 Toast
    LaunchedEffect(uploadStatus) {
        // The effect restarts each time uploadStatus changes, so each new Success or Error shows
        // one Toast and other states show none.
        when (uploadStatus) {
            is UserProfileViewModel.UploadStatus.Success -> {
                Toast.makeText(context, "头像上传成功", Toast.LENGTH_SHORT).show()
            }
            is UserProfileViewModel.UploadStatus.Error -> {
                // The explicit cast is required because uploadStatus is a delegated property and
                // cannot be smart-cast after the is check.
                Toast.makeText(context, "上传失败: ${(uploadStatus as UserProfileViewModel.UploadStatus.Error).message}", Toast.LENGTH_SHORT).show()
            }
            else -> Unit
        }
    }

    Column(modifier = Modifier.fillMaxWidth(),
        horizontalAlignment =  Alignment.CenterHorizontally, // ✅ 让子元素水平居中
        verticalArrangement = Arrangement.Top // 顶部对齐
    ) {
        // The Box stacks the spinner over the center of the avatar instead of placing it beside
        // it.
        Box(contentAlignment = Alignment.Center) {

            // 用户头像（点击触发弹窗）
            AsyncImage(
                model = userAvatar,
                contentDescription = "User Avatar",
                modifier = Modifier
                    .size(80.dp)
                    .clip(CircleShape)
                    .border(2.dp, Color.White, CircleShape)
                    .clickable { showAvatarDialog = true }, //  点击头像弹出对话框
                contentScale = ContentScale.Crop
            )

            // Loading 加载动画（上传中显示）
            if (uploadStatus is UserProfileViewModel.UploadStatus.Loading) {
                // The spinner is visible only while the status is Loading and disappears once it
                // moves to Success or Error.
                CircularProgressIndicator(
                    modifier = Modifier.size(40.dp),
                    color = MaterialTheme.colorScheme.primary
                )
            }

        }
        Spacer(modifier = Modifier.height(8.dp))
        // The name is always shown under the avatar, unlike the VIP badge below it.
        Text(text = userName, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)

        // VIP 会员标识
        if (vipStatus == "YES") {
            // The badge appears only when vipStatus is exactly "YES"; null or any other value
            // hides it.
            Text(
                text = "VIP 会员",
                color = Color.White,
                modifier = Modifier
                    .padding(top = 4.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFF4CAF50))
                    .padding(horizontal = 4.dp, vertical = 4.dp)
            )
        }

        // 头像点击弹出选项框
        if (showAvatarDialog) {
            // The options dialog closes through the background, back, or the "关闭" button, all of
            // which just clear showAvatarDialog.
            AlertDialog(
                onDismissRequest = { showAvatarDialog = false },
                // 关闭按钮
                confirmButton = {
                    TextButton(onClick = { showAvatarDialog = false }) {
                        Text("关闭")
                    }
                },
                title = {
                    Text("头像")
                },
                // 自定义内容
                text = {
                    Column(horizontalAlignment = Alignment.Start) {
                        // 查看大图按钮
                        Text("查看大图", modifier = Modifier.fillMaxWidth().clickable {
                            // The dialog is closed first so the preview is not shown on top of it.
                            showAvatarDialog = false
                            showImagePreview = true }.padding(8.dp))
                        Divider()
                        // 修改头像按钮
                        Text("修改头像", modifier = Modifier.fillMaxWidth().clickable {
                            showAvatarDialog = false
                            // Android 13 起使用媒体图片权限，之前版本使用外部存储读取权限
                            requestAvatarPermission(
                                if (Build.VERSION.SDK_INT >= 33) arrayOf("android.permission.READ_MEDIA_IMAGES")
                                else arrayOf("android.permission.READ_EXTERNAL_STORAGE"),
                                "修改头像需要访问相册"
                            ) }.padding(8.dp))
                    }
                }
            )
        }
    }

    // 显示大图
    if (showImagePreview && userAvatar != null) {
        // The preview is shown only when an avatar URL exists; it gets a one-item list starting at
        // index 0, and its share action passes the URL to the save handler.
        ImagePreviewer(
            images = listOf(userAvatar), // 使用用户的头像作为图片列表
            initialIndex = 0, // 默认显示头像图片
            onDismiss = { showImagePreview = false },
            onShare = { imageUrl ->// 调用rememberSaveImageHandler保存图片
                onImagePicked(imageUrl)
            },
            showToast = { message -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
        )
    }
}

/**
 * 脱敏处理手机号。
 *
 * 中间4位数字用星号替代，如：13812345678 -> 138****5678
 *
 * @param phone 原始手机号
 * @return 脱敏后的手机号
 */
fun maskPhone(phone: String): String {
    // Strings shorter than 11 characters are returned unchanged; otherwise indexes 3 to 6 become
    // four asterisks, e.g. 13812345678 becomes 138****5678.
    return if (phone.length < 11) phone else phone.replaceRange(3, 7, "****")
}

/**
 * 脱敏处理 IP 地址。
 *
 * 最后一段替换为星号，如：192.168.1.123 -> 192.168.1.***
 *
 * @param ip 原始 IP 地址
 * @return 脱敏后的 IP
 */
fun maskIp(ip: String): String {
    // Splitting on "." lets the last octet be replaced while the first three are kept.
    val parts = ip.split(".")
    // Only a result of exactly four parts is masked, so an address such as ::1 splits into one
    // part and is returned unchanged.
    return if (parts.size == 4) "${parts[0]}.${parts[1]}.${parts[2]}.***" else ip
}
