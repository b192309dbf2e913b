/*
 * Shows the app's main Compose screen, or an error screen when the starting intent carries no
 * usable launch status. A permission dialog is shown until its first callback runs once, which
 * records the choice through PreferenceUtils. The other callback only hides the dialog, and it
 * returns once navigation reaches the "home" route again. A one-time effect checks VIP status, but
 * only when a user id is stored.
 */
package com.welrivo.xxp

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.rememberNavController
import com.welrivo.xxp.ui.home.sections.MainScreenErr
import com.welrivo.xxp.utils.PreferenceUtils
import com.welrivo.xxp.utils.RefreshRateUtil
import com.welrivo.xxp.viewmodel.home.BannerViewModel
import com.welrivo.xxp.viewmodel.home.FileViewModel
import com.welrivo.xxp.viewmodel.home.NewsViewModel
import com.welrivo.xxp.viewmodel.main.MainViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
@SuppressLint("UnrememberedMutableState")
class MainActivity : Hilt_MainActivity() {
    /**
     * 加载 Compose UI：首次启动时显示权限对话框，启动状态无效时显示错误页面。
     * */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Together with the transparent status bar color below, this lets content draw underneath
        // the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window.statusBarColor = Color.Transparent.toArgb()
        // 未传入启动状态时视为 "INVALID"
        val launchStatus = intent.getStringExtra("launch_status") ?: "INVALID"
        // 调用工具方法设置最大刷新率
        RefreshRateUtil.setMaxRefreshRate(this)

        setContent {
            val context = LocalContext.current
            val navController = rememberNavController()
            // Unlike the three below, this one comes from the activity's viewModels delegate
            // rather than from hiltViewModel.
            val bannerViewModel by viewModels<BannerViewModel>()
            val fileViewModel = hiltViewModel<FileViewModel>()
            val newsViewModel = hiltViewModel<NewsViewModel>()
            val viewModel = hiltViewModel<MainViewModel>()

            // 收集 VIP 状态
            val isVip by viewModel.vipStatus.collectAsState()

            // hasViewedPolicy separates closing the dialog through the policy path, which must
            // re-show it later, from the persisted dismissal.
            var hasViewedPolicy by remember { mutableStateOf(false) }
            var showDialog by remember {
                mutableStateOf(!PreferenceUtils.isPermissionDialogShown(context))
            }

            // 在应用启动时检查会员状态
            LaunchedEffect(key1 = true) {
                // 检查是否已登录
                val sharedPreferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
                // -1L is the fallback when no "id" is saved, so it means not logged in.
                val userId = sharedPreferences.getLong("id", -1L)
                
                // 只有在已登录状态下才检查会员状态
                if (userId != -1L) {
                    viewModel.checkVipStatus()
                }
            }

            if (showDialog) {
                // The first callback persists the flag, so the dialog stays hidden on later
                // launches; the trailing one hides it only for now.
                PermissionDialog(navController, {
                    showDialog = false
                    PreferenceUtils.setPermissionDialogShown(context, true)
                }) {
                    hasViewedPolicy = true
                    showDialog = false
                }
            }

            // 查看政策后回到首页时重新显示对话框
            LaunchedEffect(navController) {
                // Runs for each back stack change. Both flags are reset together, so the dialog
                // reappears once per policy visit.
                navController.currentBackStackEntryFlow.collect { backStackEntry ->
                    if (hasViewedPolicy && backStackEntry.destination.route == "home") {
                        showDialog = true
                        hasViewedPolicy = false
                    }
                }
            }

            // Any value other than "INVALID", including one the intent passed explicitly, shows
            // MainScreen.
            if (launchStatus == "INVALID"){
                // 启动SplashActivity
                MainScreenErr{ restartSplashActivity() }
            } else {
                MainScreen(bannerViewModel, fileViewModel, newsViewModel, navController)
            }
        }
    }

    private fun restartSplashActivity() {
        val intent = Intent(this, SplashActivity::class.java)
        startActivity(intent)
        // Finishing keeps this failed screen from staying on the back stack behind the splash.
        finish() // 结束当前 Activity
    }
}
