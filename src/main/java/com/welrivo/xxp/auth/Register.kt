/*
 * A Compose registration screen. Four text fields held in local remembered state feed
 * RegisterViewModel's sendVerificationCode and register calls. The view model's two StateFlows
 * drive the UI in return. A send-code Success starts a 60-second wait that disables the send
 * button and shows the seconds left. A register Success opens a dialog whose only button goes to
 * login. Messages from both flows appear inline under the code row and under the register button.
 */
package com.welrivo.xxp.auth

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
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.welrivo.xxp.auth.viewmodel.RegisterState
import com.welrivo.xxp.auth.viewmodel.RegisterViewModel
import com.welrivo.xxp.auth.viewmodel.VerificationCodeState
import com.welrivo.xxp.utils.WindowUtils
import kotlinx.coroutines.delay

/**
 * Register with phone, password (twice) and the SMS code. The view model's messages show under the
 * code row and under the button; success is confirmed in a dialog that leads to login.
 */
@Composable
fun RegisterScreen(navController: NavController) {
    val context = LocalContext.current
    val viewModel: RegisterViewModel = hiltViewModel()
    val registerState by viewModel.registerState.collectAsState()
    val codeState by viewModel.verificationCodeState.collectAsState()

    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    // A value of 0 means the send button may be pressed. Any positive value is the number of
    // seconds left in the resend wait.
    var secondsRemaining by remember { mutableStateOf(0) }
    var showSuccessDialog by remember { mutableStateOf(false) }

    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    val navigationBarHeight = WindowUtils.getNavigationBarHalfHeightDp(context)

    // 倒计时更新逻辑
    LaunchedEffect(secondsRemaining) {
        // The effect is keyed on secondsRemaining, so each decrement relaunches it. For example,
        // 60 waits one second and becomes 59, which restarts the effect, and so on down to 0,
        // where it does nothing. Leaving the composition cancels the pending delay.
        if (secondsRemaining > 0) {
            delay(1000)
            secondsRemaining -= 1
        }
    }

    // A sent code starts the 60-s wait before the next one can be asked for.
    LaunchedEffect(codeState) {
        // This runs when codeState changes, not on every recomposition, so redrawing the screen
        // does not reset a countdown that is already running.
        if (codeState is VerificationCodeState.Success) secondsRemaining = 60
    }

    LaunchedEffect(registerState) {
        // The dialog flag is separate local state, so the dialog's button can hide it even though
        // registerState stays Success.
        if (registerState is RegisterState.Success) showSuccessDialog = true
    }

    if (showSuccessDialog) {
        // onDismissRequest does nothing, so tapping outside the dialog or pressing back leaves it
        // open. Only the button closes it.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
                Button(
                    onClick = {
                        showSuccessDialog = false
                        navController.navigate("login") {
                            // Removes any existing login entry, along with everything above it,
                            // before pushing a fresh login. If this screen was opened from login,
                            // back from the new login will not return here.
                            popUpTo("login") { inclusive = true }
                        }
                    },
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF448AFF))
                ) {
                    Text("确定")
                }
            },
            title = { Text("提示") },
            text = { Text((registerState as? RegisterState.Success)?.message ?: "") }
        )
    }

    // The status bar and navigation bar heights from WindowUtils pad the column by hand.
    // imePadding and the vertical scroll keep the lower fields reachable while the keyboard is
    // open.
    Column(
        modifier = Modifier
            .padding(start = 16.dp, top = statusBarHeight, end = 16.dp, bottom = navigationBarHeight)
            .imePadding()
            .verticalScroll(rememberScrollState()),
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
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
        )

        Spacer(Modifier.height(12.dp))

        Text("设置密码：", modifier = Modifier.padding(bottom = 4.dp))
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("密码") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
        )

        Spacer(Modifier.height(12.dp))

        Text("再次输入密码：", modifier = Modifier.padding(bottom = 4.dp))
        OutlinedTextField(
            value = confirmPassword,
            onValueChange = { confirmPassword = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("确认密码") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
        )

        Spacer(Modifier.height(12.dp))

        Text("短信验证码：", modifier = Modifier.padding(bottom = 4.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            OutlinedTextField(
                value = code,
                onValueChange = { code = it },
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp),
                label = { Text("验证码") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )

            Spacer(modifier = Modifier.width(8.dp))

            // The phone text is sent as typed. The button stays disabled during the countdown and
            // while a send is Loading, which prevents double requests.
            Button(
                onClick = { viewModel.sendVerificationCode(phone) },
                modifier = Modifier.height(56.dp),
                enabled = secondsRemaining == 0 && codeState !is VerificationCodeState.Loading,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF448AFF))
            ) {
                // During the wait the label reads, for example, "42s", and it goes back to the
                // send text at 0.
                Text(if (secondsRemaining > 0) "${secondsRemaining}s" else "发送验证码")
            }
        }
        // Only Success (gray) and Error (red) messages are shown. Loading and any other state
        // leave this space empty.
        when (val state = codeState) {
            is VerificationCodeState.Success -> Text(state.message, color = Color.Gray, modifier = Modifier.padding(top = 4.dp))
            is VerificationCodeState.Error -> Text(state.message, color = Color.Red, modifier = Modifier.padding(top = 4.dp))
            else -> {}
        }

        Spacer(Modifier.height(24.dp))

        // The four fields are passed to register unchanged. The button is disabled only while
        // registration is Loading, so the form cannot be submitted twice at once.
        Button(
            onClick = { viewModel.register(phone, password, confirmPassword, code) },
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            enabled = registerState !is RegisterState.Loading,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF448AFF))
        ) {
            Text("注册")
        }
        (registerState as? RegisterState.Error)?.let {
            // This is shown only while registerState is Error, and it disappears on the next state
            // change.
            Text(it.message, color = Color.Red, modifier = Modifier.padding(top = 8.dp))
        }

        Spacer(Modifier.height(40.dp))
    }
}
