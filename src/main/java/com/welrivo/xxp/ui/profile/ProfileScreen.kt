/*
 * Renders the profile tab: a banner with avatar, name and VIP badge, an optional VIP expiry card,
 * a menu whose entries depend on login state, and a footer with the version text. ProfileScreen
 * collects user info from ProfileViewModel, asks it once to refresh from the server, and passes
 * plain values and lambdas down to the section composables. Only ProfileScreen talks to the view
 * model, for the refresh and for logout. The VIP status shown is not taken from the view model
 * flow but read from the "MyAppPrefs" shared preferences by isVipActive, which the header, badge
 * and card each call. The same preferences file stores the developer-mode flag that seven taps on
 * the version text set, and that flag adds a developer tools entry to the menu.
 */
package com.welrivo.xxp.ui.profile

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material.icons.filled.Redeem
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SlowMotionVideo
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.rememberAsyncImagePainter
import com.welrivo.xxp.R
import com.welrivo.xxp.network.reponse.UserProfileResponse
import com.welrivo.xxp.ui.dev.DeveloperToolsActivity
import com.welrivo.xxp.utils.AppInfoUtil
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.viewmodel.profile.ProfileViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// ── 个人主页 ──────────────────────────────────────────────────────────────────

/**
 * 个人主页主界面
 * 显示用户信息、VIP 状态、菜单列表等
 */
@Composable
fun ProfileScreen(navController: NavController, viewModel: ProfileViewModel = hiltViewModel()) {
    val context = LocalContext.current
    // userInfo is null when nobody is logged in, and that null drives both the guest name in the
    // banner and the shorter logged-out menu.
    val userInfo by viewModel.userInfo.collectAsState()
    val vipStatus by viewModel.vipStatus.collectAsState()
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    // This is the same preferences file that isVipActive and VipInfoCard read, but here it is used
    // only for the developer-mode flag.
    val sharedPrefs = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
    val versionInfo = AppInfoUtil.getFullVersionInfo(context)

    // 注销对话框与注销结果状态
    var showLogoutDialog by remember { mutableStateOf(false) }
    // There are three states: null means no feedback is pending, while true or false holds the
    // result of the last logout until the toast effect below has shown it.
    var logoutResult by remember { mutableStateOf<Boolean?>(null) }

    /* ---------------- 开发者彩蛋状态 ---------------- */
    // 连续点击计数（状态不用持久化）
    val versionClickCount = remember { mutableStateOf(0) }
    // 是否已激活（持久化）
    val isDeveloperModeEnabled = remember {
        // The flag is read only when the screen enters composition. After enableDevMode runs, the
        // in-memory state is already true, and the persisted value is what later visits start
        // from.
        mutableStateOf(sharedPrefs.getBoolean("dev_mode_enabled", false))
    }

    // Keyed on Unit, so the refresh runs once each time this screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) { viewModel.refreshUserInfoFromServer() }

    //region 注销对话框 UI
    if (showLogoutDialog) {
        AlertDialog(
            onDismissRequest = { showLogoutDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    showLogoutDialog = false
                    viewModel.logoutAndClearUserData { success ->
                        logoutResult = success
                    }
                }) { Text("确定") }
            },
            dismissButton = {
                TextButton(onClick = { showLogoutDialog = false }) { Text("取消") }
            },
            title = { Text("确认注销？") },
            text = { Text("注销后将清除登录信息，确定退出吗？") }
        )
    }
    //endregion

    //region 注销反馈 Toast
    logoutResult?.let { success ->
        LaunchedEffect(success) {
            // The effect is keyed on the result value, so it starts when logoutResult becomes
            // non-null. Resetting it to null afterwards removes this block from composition, which
            // lets the next logout show a toast even if the result is the same.
            Toast.makeText(
                context,
                if (success) "注销成功" else "注销失败",
                Toast.LENGTH_SHORT
            ).show()
            logoutResult = null
        }
    }

    //region 页面主体
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
            .padding(top = statusBarHeight)
    ) {
        // 顶部用户头像、昵称、VIP信息
        ProfileHeaderSection(
            context = context,
            userInfo = userInfo,
            vipStatus = vipStatus
        )
        Spacer(Modifier.height(8.dp))

        // 中部菜单列表
        ProfileMenuSection(
            context = context,
            navController = navController,
            isLoggedIn = userInfo != null,
            isDevModeEnabled = isDeveloperModeEnabled.value,
            onLogout = { showLogoutDialog = true }
        )
        Spacer(Modifier.weight(1f))

        // 底部版本与备案信息
        VersionInfoSection(
            versionText = versionInfo,
            isDevModeEnabled = isDeveloperModeEnabled.value,
            onTapVersion = {
                // 若已激活开发者模式，不再累计点击
                if (!isDeveloperModeEnabled.value) {
                    // The count lives only in remember, so it restarts at zero whenever the screen
                    // leaves composition. For example, the first tap gives remaining 6, the sixth
                    // gives 1, and the seventh gives 0 and falls through to the else branch.
                    versionClickCount.value++
                    val remaining = 7 - versionClickCount.value
                    if (remaining > 0) {
                        Toast.makeText(
                            context,
                            "还差 $remaining 次开启开发者模式",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (versionClickCount.value >= 7) {
                        // Reached on the seventh tap. From then on isDeveloperModeEnabled is true,
                        // so further taps take the outer else branch and only show the
                        // already-enabled toast.
                        enableDevMode(sharedPrefs, context, isDeveloperModeEnabled)
                    }
                } else {
                    Toast.makeText(context, "开发者模式已启用", Toast.LENGTH_SHORT).show()
                }
            }
        )
    }
}

/**
 * Flips the in-memory state first, so the menu and the tap handler react on the next
 * recomposition. It then persists the flag with apply, which writes to disk asynchronously, so the
 * flag survives leaving the screen.
 */
private fun enableDevMode(
    prefs: SharedPreferences,
    ctx: Context,
    state: MutableState<Boolean>
) {
    state.value = true
    prefs.edit().putBoolean("dev_mode_enabled", true).apply()
    Toast.makeText(ctx, "开发者模式已启用 🎉", Toast.LENGTH_LONG).show()
}

// ── VIP 状态相关组件 ──────────────────────────────────────────────────────────

/**
 * 判断用户是否当前为有效 VIP
 */
fun isVipActive(context: Context): Boolean {
    val prefs = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
    val vipStatus = prefs.getString("vip", "NO")
    val expString = prefs.getString("vip_expiration_time", null)
    // A missing flag defaults to NO and a missing expiry to null, so both a non-VIP user and a VIP
    // record without an expiry count as inactive.
    if (vipStatus != "YES" || expString.isNullOrBlank()) return false
    // Expiry text that does not match the pattern throws a parse exception, which is caught and
    // treated as not VIP instead of ending the call with an error.
    return try {
        // Only a date part is parsed, so the expiry becomes midnight at the start of that day in
        // the default time zone. Because after(now) is strict, a user whose expiry day is today is
        // already treated as inactive once that midnight has passed.
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val exp = df.parse(expString)
        val now = Date()
        exp?.after(now) == true
    } catch (_: Exception) { false }
}

/**
 * 用户头像、昵称、VIP 标签区域
 */
@Composable
fun ProfileImageSection(
    userInfo: UserProfileResponse?,
    vipStatus: String?,
    context: Context
) {
    // A null userInfo, meaning logged out, shows the guest greeting, and a logged-in user with a
    // null name falls back to the same text.
    val name = userInfo?.name ?: "游客你好，登陆探索更多"
    val avatarUrl = userInfo?.avatar
    // remember without keys evaluates isVipActive once per composition entry, so a change in
    // preferences is picked up only when this composable is recreated.
    val isVip by remember { mutableStateOf(isVipActive(context)) }

    // The banner fills this 200dp box, and the avatar column is pinned to its bottom centre, 16dp
    // above the bottom edge, on top of the image.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(200.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.LightGray),
        contentAlignment = Alignment.TopStart
    ) {
        // 背景图
        Image(
            painter = painterResource(R.drawable.profile_banner),
            contentDescription = "Profile Banner",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // 用户头像与信息
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The 2dp white ring is drawn on this 82dp box, around the 80dp circular image centred
            // inside it.
            Box(
                modifier = Modifier
                    .size(82.dp)
                    .border(2.dp, Color.White, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                // A null or empty URL uses the bundled default avatar; otherwise Coil loads the
                // URL asynchronously.
                val painter = if (!avatarUrl.isNullOrEmpty()) {
                    rememberAsyncImagePainter(avatarUrl)
                } else painterResource(R.drawable.default_avatar)
                Image(
                    painter = painter,
                    contentDescription = "User Avatar",
                    modifier = Modifier
                        .size(80.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            }
            Spacer(Modifier.height(8.dp))
            Text(
                text = name,
                color = Color.White,
                style = MaterialTheme.typography.bodyLarge
            )
            // The badge colour and label both follow the same isVip value: green with the VIP
            // label, or gray with the regular-user label.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(4.dp))
                    .background(if (isVip) Color(0xFF4CAF50) else Color.Gray)
                    .padding(horizontal = 6.dp, vertical = 2.dp)
            ) {
                Text(
                    text = if (isVip) "VIP用户" else "普通用户",
                    color = Color.White,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}

/**
 * 顶部区域，处理头像/昵称、VIP 展开动画等
 */
@Composable
fun ProfileHeaderSection(
    context: Context,
    userInfo: UserProfileResponse?,
    vipStatus: String?
) {
    // Computed once with remember and used both to pick the vipStatus string for the banner and to
    // decide whether the VIP card is added below it.
    val isVip = remember { isVipActive(context) }
    Column(
        modifier = Modifier.fillMaxWidth().animateContentSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // zIndex 2 here against 1 on the card box makes the banner draw over the card where the
        // two overlap.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp)
                .zIndex(2f),
            contentAlignment = Alignment.TopStart
        ) {
            ProfileImageSection(
                userInfo = userInfo,
                vipStatus = if (isVip) "YES" else "NO",
                context = context
            )
        }
        // The card box exists only for VIP users, and animateContentSize on the column animates
        // the height when it appears or disappears.
        if (isVip) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .zIndex(1f),
                contentAlignment = Alignment.Center
            ) {
                // The card is 94 percent of the width and drawn 22dp higher, so its top edge
                // slides under the banner. Its 12dp top padding plus the 14dp spacer inside keep
                // the text 26dp down, clear of the covered 22dp strip. Offset does not change
                // layout, so the card still takes its full space in the column.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.94f)
                        .offset(y = (-22).dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    VipInfoCard(context)
                }
            }
            Spacer(Modifier.height(12.dp))
        }
    }
}

/**
 * VIP 信息展示卡片
 */
@Composable
fun VipInfoCard(context: Context) {
    // The card checks VIP status again on its own, so it draws nothing when the stored status is
    // not an active VIP, even if a caller decides to show it.
    if (!isVipActive(context)) return
    val prefs = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
    // The expiry text is shown exactly as stored. The elvis operator turns a null return into an
    // empty string.
    val expString = prefs.getString("vip_expiration_time", "") ?: ""
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .border(1.dp, Color(0xFF542201), RoundedCornerShape(10.dp))
            .shadow(2.dp, shape = RoundedCornerShape(10.dp)),
        color = Color(0xFF542201)
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(Modifier.height(14.dp))
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Filled.Star,
                    contentDescription = "VIP 图标",
                    modifier = Modifier.size(20.dp),
                    tint = Color.White
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "VIP 到期时间：$expString",
                    color = Color.White,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}

/**
 * 菜单列表区域，含登录/注册、设置、关于、隐私、退出、VIP相关等
 */
@Composable
fun ProfileMenuSection(
    context: Context,
    navController: NavController,
    isLoggedIn: Boolean,
    isDevModeEnabled: Boolean,
    onLogout: () -> Unit
) {
    // Menu labels double as click keys. The when block below matches on these exact strings, so
    // renaming a label here without renaming its branch leaves the item doing nothing.
    val menuItems = buildList {
        if (isLoggedIn) {
            add("免费VIP" to Icons.Filled.SlowMotionVideo)
            add("开通VIP" to Icons.Filled.Redeem)
            add("我的订单" to Icons.Filled.Payment)
            add("个人中心" to Icons.Filled.AccountCircle)
            add("注销登录" to Icons.Filled.Delete)
            add("设置" to Icons.Filled.Settings)
            add("关于我们" to Icons.Filled.Info)
            add("用户协议与隐私政策" to Icons.Filled.Lock)
        } else {
            add("登录 / 注册" to Icons.Filled.AccountCircle)
            add("设置" to Icons.Filled.Settings)
            add("关于我们" to Icons.Filled.Info)
            add("用户协议与隐私政策" to Icons.Filled.Lock)
        }

        // 开发者模式条目，仅在 isDevModeEnabled 为 true 时显示（插在最后一项之前）
        if (isDevModeEnabled) {
            // Inserted at size - 1, so the entry lands just before the last one, the privacy item.
            // The logged-out list of 4 gets it at index 3, and the logged-in list of 8 at index 7.
            add(size - 1, "开发者工具" to Icons.Filled.Build)
        }
    }
    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        menuItems.forEach { (itemTitle, icon) ->
            ListItem(
                headlineContent = {
                    Text(itemTitle, color = Color(0xFF448AFF), style = MaterialTheme.typography.bodyLarge)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // Most branches navigate by route string through the NavController. The
                        // VIP purchase, free VIP and developer tools entries start separate
                        // activities with explicit intents built from the passed context. Logout
                        // only asks ProfileScreen to open its confirm dialog.
                        when (itemTitle) {
                            "登录 / 注册" -> navController.navigate("login")
                            "设置" -> navController.navigate("settings")
                            "关于我们" -> navController.navigate("about")
                            "用户协议与隐私政策" -> navController.navigate("privacy_policy")
                            "注销登录" -> onLogout()
                            "我的订单" -> navController.navigate("vip_orders")
                            "开通VIP" -> context.startActivity(Intent(context, MakeVipActivity::class.java))
                            "个人中心" -> navController.navigate("user_center")
                            "免费VIP" -> context.startActivity(Intent(context, FreeVipActivity::class.java))
                            "开发者工具" -> context.startActivity(Intent(context, DeveloperToolsActivity::class.java))
                        }
                    },
                leadingContent = {
                    Icon(
                        imageVector = icon,
                        contentDescription = itemTitle,
                        modifier = Modifier.size(24.dp),
                        tint = Color(0xFF448AFF)
                    )
                },
                trailingContent = {
                    Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = Color.Black)
                }
            )
            // A divider follows every item, including the last, and is indented 56dp from the
            // start.
            HorizontalDivider(
                modifier = Modifier.padding(start = 56.dp),
                thickness = 0.5.dp,
                color = Color(0xFF444444)
            )
        }
    }
}

/**
 * 底部版本信息及备案区（加上点按彩蛋）
 */
@Composable
fun VersionInfoSection(
    versionText: String,
    isDevModeEnabled: Boolean,
    onTapVersion: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Only this version line is clickable. Each tap calls onTapVersion, and the counting logic
        // for it lives in ProfileScreen.
        Text(
            text = "校小评 $versionText",
            modifier = Modifier.clickable { onTapVersion() },
            color = Color.Gray,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(4.dp))
        Text(
            text = "ICP备案号：桂ICP备2020008666-4A",
            color = Color.Gray,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center
        )
    }
}
//endregion
