/*
 * Shows a static prompt while waiting for the app-wide SDK flag, then asks the view model to load
 * a rewarded ad once that flag turns true. A false flag closes the screen without any ad. A second
 * collector watches the view model's reward state and closes the activity with a toast on success
 * or error. Both collectors start in onCreate before setContent, so neither waits for the Compose
 * UI to appear.
 */
package com.welrivo.xxp.ui.profile

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.welrivo.xxp.network.profile.VipRewardState
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.viewmodel.profile.FreeVipViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * The class extends Hilt_FreeVipActivity, with ComponentActivity named as its base, so that Hilt
 * can supply the view model.
 */
@AndroidEntryPoint(ComponentActivity::class)
class FreeVipActivity : Hilt_FreeVipActivity() {
    private val viewModel: FreeVipViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 监听 SDK 初始化状态
        lifecycleScope.launch {
            // sdkInitStatus is a nullable flag: null means initialisation is still running, and
            // true or false is the outcome. Every true emission starts another ad load. The
            // collection is tied to lifecycleScope, so it ends when the activity is destroyed.
            com.welrivo.xxp.App.sdkInitStatus.collect { isInit ->
                when (isInit) {
                    true -> {
                        Log.d("FreeVipActivity", "SDK 初始化成功，开始加载广告")
                        loadRewardAd(this@FreeVipActivity)
                    }
                    false -> {
                        Log.e("FreeVipActivity", "SDK 初始化失败，跳转主页")
                        goToMainActivity()
                    }
                    null -> {
                        Log.d("FreeVipActivity", "SDK 初始化中...")
                    }
                }
            }
        }

        // launchWhenStarted suspends this collector while the activity is stopped, so the toasts
        // and finish() calls only run while the activity is at least started.
        lifecycleScope.launchWhenStarted {
            viewModel.vipRewardState.collect { state ->
                when (state) {
                    is VipRewardState.Idle,
                    is VipRewardState.Loading -> {
                        // nothing to do while idle or loading
                    }

                    is VipRewardState.Success -> {
                        // Success and Error both end in finish(), so the user returns to the
                        // previous screen whatever the outcome.
                        Toast.makeText(this@FreeVipActivity, "VIP 发放成功", Toast.LENGTH_SHORT)
                            .show()
                        finish()  // 关闭当前 Activity
                    }

                    is VipRewardState.Error -> {
                        Toast.makeText(
                            this@FreeVipActivity,
                            "发放失败: ${state.message}",
                            Toast.LENGTH_SHORT
                        ).show()
                        finish()  // 即使失败也关闭当前 Activity 回退
                    }
                }
            }
        }

        setContent {
            FreeVipScreen()
        }
    }

    @Composable
    fun FreeVipScreen() {
        val context = LocalContext.current

        // The bar heights are added on top of the uniform 16 dp padding, so the centred text stays
        // clear of the status bar and the navigation bar.
        val statusBarHeight = WindowUtils.getStatusBarHeight(context)
        val navigationBarHeight = WindowUtils.getNavigationBarHeightDp(context)

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
                .padding(top=statusBarHeight)
                .padding(bottom=navigationBarHeight),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // This text is the only UI. The ad itself is handled by the view model's loadRewardAd.
            Text("观看广告可免费领取 VIP 如一直黑屏请退出重进")
        }
    }

    private fun loadRewardAd(context: Context) {
        Log.d("FreeVipActivity", "开始加载激励广告")
        viewModel.loadRewardAd(this)
    }

    /**
     * Despite its name, this only finishes the current activity, which reveals whatever screen
     * lies beneath it in the back stack.
     */
    private fun goToMainActivity() {
        Log.d("FreeVipActivity", "跳转到主页面")
        finish()
    }
}
