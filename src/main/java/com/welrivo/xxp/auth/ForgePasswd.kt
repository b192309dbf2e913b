/*
 * Compose screen for resetting a password using a phone number, an SMS code and a new password
 * entered twice. The text fields keep their values in local state. The send button asks the view
 * model to send an SMS and starts a 60-second countdown, which a LaunchedEffect keyed on the
 * remaining seconds drives. The reset button first checks locally that both passwords match, and
 * only then calls the view model. Each message from the view model is copied into a dialog and
 * cleared, and a success message makes the dialog's confirm button navigate to login.
 */
package com.welrivo.xxp.auth

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.welrivo.xxp.auth.viewmodel.ForgotPasswordViewModel
import com.welrivo.xxp.utils.WindowUtils
import kotlinx.coroutines.delay

@Composable
fun ForgePasswd(navController: NavController) {
    val context = LocalContext.current
    val viewModel: ForgotPasswordViewModel = hiltViewModel()
    // The message is a nullable string from the view model's state flow, and each new non-null
    // value opens the dialog below.
    val message by viewModel.uiState.collectAsState()

    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }

    var isCounting by remember { mutableStateOf(false) }
    // A value of 0 means no countdown is running, and both the send button's enabled state and its
    // label are derived from it.
    var secondsRemaining by remember { mutableStateOf(0) }

    var showDialog by remember { mutableStateOf(false) }
    var dialogMessage by remember { mutableStateOf("") }
    var shouldNavigateToLogin by remember { mutableStateOf(false) }

    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    val navigationBarHeight = WindowUtils.getNavigationBarHalfHeightDp(context)

    val scrollState = rememberScrollState()

    // Recomputed on every recomposition; a whitespace-only field counts as empty, so the reset
    // button stays disabled.
    val allFieldsFilled = phone.isNotBlank() && code.isNotBlank() &&
            password.isNotBlank() && confirmPassword.isNotBlank()

    // 倒计时更新逻辑
    LaunchedEffect(secondsRemaining) {
        // Each decrement changes the effect's key, so the effect restarts and waits another
        // second: 60 becomes 59, and so on down to 0, where nothing more happens and the send
        // button re-enables. The coroutine is cancelled if the screen leaves composition.
        if (secondsRemaining > 0) {
            delay(1000)
            secondsRemaining -= 1
        }
    }

    // 提示显示
    LaunchedEffect(message) {
        message?.let {
            // The text is copied into local state before clearMessage is called, so the dialog
            // keeps showing it.
            dialogMessage = it
            showDialog = true
            viewModel.clearMessage()
            // Success is detected by a substring match, so navigation depends on the exact wording
            // of the view model's message.
            if (it.contains("密码重置成功")) {
                shouldNavigateToLogin = true
            }
        }
    }

    if (showDialog) {
        // Dismissing the dialog by tapping outside only hides it; navigation happens solely
        // through the confirm button.
        AlertDialog(
            onDismissRequest = { showDialog = false },
            confirmButton = {
                Button(
                    onClick = {
                        showDialog = false
                        if (shouldNavigateToLogin) {
                            Toast.makeText(context, "请重新登录", Toast.LENGTH_SHORT).show()
                            // The inclusive popUpTo also removes the forge_passwd entry, so
                            // pressing back from login does not return to this screen.
                            navController.navigate("login") {
                                popUpTo("forge_passwd") { inclusive = true }
                            }
                        }
                    },
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF448AFF))
                ) {
                    Text("确定")
                }
            },
            title = { Text("提示") },
            text = { Text(dialogMessage) }
        )
    }

    // The padding comes from the system bar heights, and imePadding is applied before
    // verticalScroll so the keyboard shrinks the scrollable area instead of covering the fields.
    Column(
        modifier = Modifier
            .padding(start = 16.dp, top = statusBarHeight, end = 16.dp, bottom = navigationBarHeight)
            .imePadding()
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(Modifier.height(16.dp))

        Text("请输入手机号：", modifier = Modifier.padding(bottom = 4.dp))
        OutlinedTextField(
            value = phone,
            onValueChange = { phone = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("手机号") },
            singleLine = true
        )

        Spacer(Modifier.height(12.dp))

        Text("输入新密码：", modifier = Modifier.padding(bottom = 4.dp))
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("新密码") },
            singleLine = true
        )

        Spacer(Modifier.height(12.dp))

        Text("再次输入密码：", modifier = Modifier.padding(bottom = 4.dp))
        OutlinedTextField(
            value = confirmPassword,
            onValueChange = { confirmPassword = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("确认密码") },
            singleLine = true
        )

        Spacer(Modifier.height(12.dp))

        Text("短信验证码：", modifier = Modifier.padding(bottom = 4.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the code field all the row width left after the spacer and the send
            // button.
            OutlinedTextField(
                value = code,
                onValueChange = { code = it },
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp),
                label = { Text("验证码") },
                singleLine = true
            )

            Spacer(modifier = Modifier.width(8.dp))

            // The phone value is passed as it is, even if it is blank. Setting the countdown to 60
            // starts the effect above, and the button stays disabled until the countdown reaches
            // 0.
            Button(
                onClick = {
                    viewModel.sendSms(phone)
                    isCounting = true
                    secondsRemaining = 60
                },
                modifier = Modifier.height(56.dp),
                enabled = secondsRemaining == 0,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF448AFF))
            ) {
                // While counting, the label shows the remaining seconds, for example "45s".
                Text(if (secondsRemaining > 0) "${secondsRemaining}s" else "发送验证码")
            }
        }

        Spacer(Modifier.height(24.dp))

        // A password mismatch is reported through the same dialog but never reaches the view
        // model, so shouldNavigateToLogin stays unchanged.
        Button(
            onClick = {
                if (password != confirmPassword) {
                    dialogMessage = "两次密码不一致"
                    showDialog = true
                } else {
                    // The arguments are passed in the order phone, new password, code; the outcome
                    // arrives later as a message that the effect above turns into the dialog.
                    viewModel.resetPassword(phone, password, code)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            enabled = allFieldsFilled,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF448AFF))
        ) {
            Text("重置密码")
        }

        Spacer(Modifier.height(40.dp))
    }
}
