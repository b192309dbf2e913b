/*
 * Shows the first-launch privacy dialog and holds the SDK start that follows consent. Agree first
 * records consent through AppPrefs, then starts the SDKs, then calls onAgree. Decline records the
 * rejection and calls the same onAgree. The policy link calls onViewPolicy and then navigates to
 * "privacy_policy" without storing a decision.
 */
package com.welrivo.xxp

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import com.welrivo.xxp.utils.AppPrefs
import com.welrivo.xxp.utils.onetouchlogin.JVerificationHelper

/** The third-party SDK start that App.onCreate does once privacy is agreed. */
fun onUserAgreedPrivacy(context: Context) {
    // Both calls get applicationContext rather than the context passed in. The one-touch-login SDK
    // starts before the ad SDK.
    JVerificationHelper.initSDK(context.applicationContext)
    App.instance.initMediationAdSdk(context.applicationContext)
}

/**
 * First-launch privacy and permission dialog. Agreeing stores consent and starts the SDKs (full
 * mode); declining stores the rejection (basic mode, no third-party SDKs). Both close it through
 * [onAgree]; the policy link opens the agreement and closes it through [onViewPolicy].
 */
@Composable
fun PermissionDialog(navController: NavHostController, onAgree: () -> Unit, onViewPolicy: () -> Unit) {
    val context = LocalContext.current
    // onDismissRequest does nothing, so a back press or an outside tap leaves the dialog open;
    // only its buttons or the policy link close it.
    AlertDialog(
        onDismissRequest = {},
        title = ComposableSingletonsMainActivity.thankYouTitle,
        text = {
            Column {
                Text("我们依据《用户协议》和《隐私政策》处理您的个人信息。同意后将启用一键登录和广告服务；不同意时仅使用基础功能。")
                // Nothing is written to AppPrefs on this path, so neither markAgreed nor
                // markRejected has run when the agreement screen opens.
                TextButton(onClick = {
                    onViewPolicy()
                    navController.navigate("privacy_policy")
                }) { Text("查看《用户协议与隐私政策》") }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    AppPrefs.markAgreed(context)
                    onUserAgreedPrivacy(context)
                    onAgree()
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF448AFF)),
                content = ComposableSingletonsMainActivity.agreeFullButtonLabel
            )
        },
        dismissButton = {
            OutlinedButton(
                onClick = {
                    AppPrefs.markRejected(context)
                    onAgree()
                },
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletonsMainActivity.notAgreeBasicButtonLabel
            )
        }
    )
}
