/*
 * Renders the login screen, which offers either a carrier one-click login or a phone-and-password
 * form and switches between them. LoginScreen owns the form fields, the agreement checkbox, the
 * alert dialog and the usePasswordLogin flag, and passes them down as values and callbacks to
 * OneClickLoginView and PasswordLoginView. One-click availability comes from
 * JVerificationHelper.state. The screen refreshes it by calling initSDK and preLogin when the
 * phone-state permission is granted, on network changes, and from the password view's "one-click"
 * link. Results from both paths end up in LoginViewModel.loginState. LoginScreen observes that
 * state to show an error dialog or call navigateToProfile.
 */
package com.welrivo.xxp.auth

import android.Manifest
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import cn.jiguang.verifysdk.api.JVerificationInterface
import cn.jiguang.verifysdk.api.VerifyListener
import com.welrivo.xxp.App
import com.welrivo.xxp.onUserAgreedPrivacy
import com.welrivo.xxp.R
import com.welrivo.xxp.auth.viewmodel.LoginState
import com.welrivo.xxp.auth.viewmodel.LoginViewModel
import com.welrivo.xxp.ui.home.sections.BreadcrumbNavigation
import com.welrivo.xxp.utils.AppPrefs
import com.welrivo.xxp.utils.OnNetworkChanged
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.utils.jverify.JVerifyUIManager
import com.welrivo.xxp.utils.onetouchlogin.JVerificationHelper
import com.welrivo.xxp.utils.onetouchlogin.JVerificationState
import com.welrivo.xxp.utils.onetouchlogin.rememberIsWifiConnected
import com.welrivo.xxp.utils.permissionManager.rememberPermissionRequester
import android.content.Context
import org.json.JSONObject

@Composable
fun LoginScreen(navController: NavController) {
    val context = LocalContext.current
    // hiltViewModel() resolves against the current ViewModelStoreOwner. OneClickLoginView calls it
    // again inside the same composition, so both calls return this same instance, and a one-click
    // result reaches the loginState observed below.
    val viewModel: LoginViewModel = hiltViewModel()
    val loginState by viewModel.loginState.collectAsState()
    // jvState is read from JVerificationHelper's shared flow, so any preLogin call anywhere
    // updates it. Every read of lastCode below recomposes from it.
    val jvState by JVerificationHelper.state.collectAsState()
    val isWifiConnected by rememberIsWifiConnected()

    // 状态
    val oneClickAvailable = jvState.lastCode == 7000
    var phone by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var passwordVisible by remember { mutableStateOf(false) }
    // One agreed flag is shared by both views, so a tick made in one view is still set after
    // switching to the other.
    var agreed by remember { mutableStateOf(false) }
    var showAlert by remember { mutableStateOf(false) }
    var alertMessage by remember { mutableStateOf("") }
    // When usePasswordLogin is false, the one-click view is shown only while lastCode is 7000.
    // Otherwise the password form appears even though this flag is false.
    var usePasswordLogin by remember { mutableStateOf(false) }

    // UI尺寸
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    // The bottom inset is half the navigation bar height rather than the full height. It is added
    // on top of the uniform 16.dp padding below.
    val navigationBarHalfHeightDp = WindowUtils.getNavigationBarHalfHeightDp(context)

    // 权限请求，并联动“一键登录预取号”
    val requestPermission = rememberPermissionRequester(
        onGranted = {
            JVerificationHelper.initSDK(context)
            JVerificationHelper.preLogin(context)
        },
        onDenied = {
            Toast.makeText(context, "建议开启权限以支持一键登录", Toast.LENGTH_SHORT).show()
            usePasswordLogin = true
        }
    )

    // The Unit key makes this run once per entry into the composition. A granted permission leads
    // to initSDK then preLogin. A denial leads to a toast and a forced switch to the password
    // form.
    LaunchedEffect(Unit) {
        requestPermission(
            arrayOf(Manifest.permission.READ_PHONE_STATE),
            "一键登录需要获取设备识别信息"
        )
    }

    // 登录状态监听处理
    LaunchedEffect(loginState) {
        // The effect restarts only when loginState changes to a different value. An Error sets the
        // dialog text and shows it, Success navigates away, and every other state is ignored.
        when (val state = loginState) {
            is LoginState.Error -> {
                alertMessage = state.message
                showAlert = true
            }
            is LoginState.Success -> navigateToProfile(navController)
            else -> {}
        }
    }
    // 依据网络变化重试“一键登录预取号”：
    LaunchedEffect(isWifiConnected) {
        // Wifi 到 移动 / 移动 到 Wifi 都会触发
        Log.d("JVerify", "网络状态变化，重新尝试预取号")
        // 这里重新预取号
        JVerificationHelper.preLogin(context)
    }
    // This callback receives the previous and current Wi-Fi flags. It only reacts to the
    // Wi-Fi-to-mobile case. The keyed effect above also calls preLogin, once on first composition
    // and again on every change of isWifiConnected, in either direction.
    OnNetworkChanged { wasWifi, nowWifi ->
        Log.d("JVerify", "网络状态变化: wasWifi=$wasWifi, nowWifi=$nowWifi")
        if (wasWifi && !nowWifi) {
            // 从Wifi切换到移动网络，自动尝试预取号
            Toast.makeText(context, "已切换到移动数据，注意流量消耗", Toast.LENGTH_SHORT).show()
            JVerificationHelper.preLogin(context)
        }
    }

    // 弹窗
    if (showAlert) {
        // Dismissing by tapping outside and pressing the confirm button do the same two things.
        // Both hide the dialog and call resetLoginState on the view model.
        AlertDialog(
            onDismissRequest = {
                showAlert = false
                viewModel.resetLoginState()
            },
            confirmButton = {
                Button(
                    onClick = {
                        showAlert = false
                        viewModel.resetLoginState()
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF448AFF))
                ) { Text("确定") }
            },
            title = { Text("提示") },
            text = { Text(alertMessage) }
        )
    }

    // UI主体
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = statusBarHeight)
            .padding(bottom = navigationBarHalfHeightDp)
            .padding(16.dp)
            .imePadding()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(R.drawable.login),
            contentDescription = "Banner",
            modifier = Modifier
                .fillMaxWidth()
                .height(200.dp)
                .clip(RoundedCornerShape(8.dp)),
            contentScale = ContentScale.Crop
        )

        Spacer(modifier = Modifier.height(16.dp))
        // A fixed breadcrumb title, with no navigation action attached here.
        BreadcrumbNavigation("登录 / Login")
        Spacer(modifier = Modifier.height(16.dp))
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp)
                .clip(RoundedCornerShape(8.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Shows the latest preLogin code, or "--" while lastCode is still null, for example
            // before the first preLogin has reported back.
            Text("打开数据网开关后可以一键注册/登陆，如不行可尝试重新进入页面," +
                    "${jvState.lastCode ?: "--"}", fontWeight = FontWeight.Bold)

        }
        Spacer(modifier = Modifier.height(16.dp))

        // 视图切换
        if (!usePasswordLogin && oneClickAvailable) {
            // This view is chosen only when the user has not switched to passwords and lastCode
            // equals 7000. For example, lastCode 7000 with usePasswordLogin false shows this view,
            // while lastCode null shows the form.
            OneClickLoginView(
                jvState = jvState,
                isWifiConnected = isWifiConnected,
                isAgreementChecked = agreed,
                onAgreementCheckedChange = { agreed = it },
                onSwitch = { usePasswordLogin = true },
                onLoginSuccess = { navigateToProfile(navController) },
                navController = navController
            )
        } else {
            PasswordLoginView(
                phone = phone,
                password = password,
                passwordVisible = passwordVisible,
                isAgreementChecked = agreed,
                loginState = loginState,
                onPhoneChange = { phone = it },
                onPasswordChange = { password = it },
                onPasswordVisibilityChange = { passwordVisible = !passwordVisible },
                onAgreementCheckedChange = { agreed = it },
                onBackToOneClick = { usePasswordLogin = false },
                onRegister = { navController.navigate("register") },
                onForgotPassword = { navController.navigate("forge_passwd") },
                onLogin = { data ->
                    when {
                        // The checks run in order: phone, then password, then agreement, and only
                        // the first failure is reported. For example, a blank phone with a blank
                        // password shows only the empty-phone message. viewModel.login is reached
                        // only when all three pass.
                        data.phone.isBlank() -> {
                            alertMessage = "手机号不能为空"
                            showAlert = true
                        }

                        data.password.isBlank() -> {
                            alertMessage = "密码不能为空"
                            showAlert = true
                        }

                        !data.agreed -> {
                            alertMessage = "请勾选用户协议"
                            showAlert = true
                        }

                        else -> {
                            // The agreed flag is passed to the view model as well. By this point
                            // it is always true, because the branch above handles false.
                            viewModel.login(data.phone, data.password, data.agreed)
                        }
                    }
                },
                navController = navController
            )
        }
    }

}

/**
 * Composable for the one-click path: a Wi-Fi hint, the agreement row, and a button that starts
 * startOneClickLogin. The button is enabled only when preLogin is not running, lastCode is 7000
 * and the agreement is ticked. The "use password login" link calls onSwitch to hand control back
 * to the caller. onLoginSuccess is accepted but not referenced in this body; success is handled
 * through loginState in LoginScreen.
 */
@Composable
fun OneClickLoginView(
    jvState: JVerificationState,
    isWifiConnected: Boolean,
    isAgreementChecked: Boolean,
    onAgreementCheckedChange: (Boolean) -> Unit,
    onSwitch: () -> Unit,
    onLoginSuccess: () -> Unit,
    navController: NavController
) {
    val context = LocalContext.current
    val viewModel: LoginViewModel = hiltViewModel()

    // WiFi提示
    if (isWifiConnected) {
        // The hint shows only while on Wi-Fi. It does not disable the button, which depends solely
        // on jvState and the agreement.
        Text(
            text = "当前为 WiFi 网络，部分设备可能影响运营商识别。",
            modifier = Modifier.padding(bottom = 8.dp),
            fontSize = 12.sp,
            color = Color.Gray
        )
    }

    // 协议区
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The checkbox holds no state of its own. The value comes from the caller, and a toggle is
        // reported back through onAgreementCheckedChange.
        Checkbox(checked = isAgreementChecked, onCheckedChange = onAgreementCheckedChange)
        Text("同意 ", fontSize = 14.sp)
        Text(
            text = "《用户协议》",
            color = Color(0xFF448AFF),
            modifier = Modifier.clickable {
                // The whole URL is escaped with Uri.encode so its slashes and colon do not split
                // the "webview_screen/{…}" route into extra path segments. launchSingleTop keeps a
                // double tap from stacking two web views.
                val url = "https://app.example/user_agreement.html"
                val encodedUrl = Uri.encode(url)
                navController.navigate("webview_screen/$encodedUrl") { launchSingleTop = true }
            }
        )
        Text(" 及 ")
        Text(
            text = "《隐私政策》",
            color = Color(0xFF448AFF),
            modifier = Modifier.clickable {
                val url = "https://app.example/privacy_policy.html"
                val encodedUrl = Uri.encode(url)
                navController.navigate("webview_screen/$encodedUrl") { launchSingleTop = true }
            }
        )
    }

    Spacer(modifier = Modifier.height(8.dp))

    // 主按钮组件区
        val buttonEnabled = !jvState.isPreLoginRunning && jvState.lastCode == 7000 && isAgreementChecked
        // Opacity tracks only the agreement tick, while enabled also needs preLogin to be idle and
        // lastCode 7000. With the box ticked during a running preLogin, the button is fully opaque
        // but disabled and shows a spinner.
        Button(
            onClick = { startOneClickLogin(context, viewModel) },
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .alpha(if (isAgreementChecked) 1f else 0.5f),
            enabled = buttonEnabled,
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF448AFF))
        ) {
            if (jvState.isPreLoginRunning) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = Color.White
                )
            } else {
                Text("本机号码一键登录/注册", color = Color.White, fontSize = 16.sp)
            }
        }


    Spacer(modifier = Modifier.height(16.dp))
    // Only flips the caller's flag. No SDK state is reset when leaving the one-click view.
    Text("使用密码登录", modifier = Modifier.clickable { onSwitch() }, color = Color(0xFF448AFF))
    Spacer(modifier = Modifier.height(24.dp))
}

/**
 * 启动一键登录
 */
fun startOneClickLogin(
    context: Context,
    viewModel: LoginViewModel
) {
    // The privacy-consent initialisation and the custom authorisation UI are applied before
    // loginAuth is called, so both are in place when the SDK's login flow starts.
    onUserAgreedPrivacy(context) // ✅ 同意后初始化
    JVerifyUIManager.applyCustomUI(context)
    // The outcome arrives through the VerifyListener callback rather than as a return value. The
    // view model is only told about a login from inside onResult.
    JVerificationInterface.loginAuth(context, object : VerifyListener {
        override fun onResult(code: Int, content: String?, operator: String?, jsonObject: JSONObject?) {
            Log.d("JVerify", "一键登录回调: code=$code")
            // Success requires code 6000 and a non-empty content string. A 6000 with null or empty
            // content is treated as a failure. The content string is handed unchanged to
            // oneClickLogin.
            if (code == 6000 && !content.isNullOrEmpty()) {
                Toast.makeText(context, "一键登录成功", Toast.LENGTH_SHORT).show()
                viewModel.oneClickLogin(content)
            } else {
                // Any other code ends here, and content, which may be null, is printed in the
                // toast as-is.
                Toast.makeText(context, "一键登录失败: $content", Toast.LENGTH_SHORT).show()
            }
        }
    })
    // Called right after loginAuth returns, regardless of what onResult later receives.
    App.instance.initMediationAdSdk(context)
}


/**
 * 登录视图
 */
@Composable
fun PasswordLoginView(
    phone: String,
    password: String,
    passwordVisible: Boolean,
    isAgreementChecked: Boolean,
    loginState: LoginState,
    onPhoneChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onPasswordVisibilityChange: () -> Unit,
    onAgreementCheckedChange: (Boolean) -> Unit,
    onBackToOneClick: () -> Unit,
    onRegister: () -> Unit,
    onForgotPassword: () -> Unit,
    onLogin: (LoginFormData) -> Unit,
    navController: NavController
) {
    // Each field gets its own requester. Together with the parent's imePadding and verticalScroll,
    // this lets a focused field be scrolled above the keyboard.
    val phoneBringRequester = remember { BringIntoViewRequester() }
    val passwordBringRequester = remember { BringIntoViewRequester() }

    var isPhoneFocused by remember { mutableStateOf(false) }
    var isPasswordFocused by remember { mutableStateOf(false) }
    val context = LocalContext.current

    // Keyed on the focus flag, so scrolling happens only on the transition to focused. Losing
    // focus restarts the effect, but it does nothing.
    LaunchedEffect(isPhoneFocused) {
        if (isPhoneFocused) phoneBringRequester.bringIntoView()
    }

    LaunchedEffect(isPasswordFocused) {
        if (isPasswordFocused) passwordBringRequester.bringIntoView()
    }

    OutlinedTextField(
        value = phone,
        onValueChange = onPhoneChange,
        label = { Text("手机号") },
        leadingIcon = { Icon(painter = painterResource(R.drawable.ic_phone), contentDescription = "Phone") },
        modifier = Modifier
            .fillMaxWidth()
            .bringIntoViewRequester(phoneBringRequester)
            .onFocusChanged { isPhoneFocused = it.isFocused },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
    )

    Spacer(modifier = Modifier.height(8.dp))

    // The password is masked unless passwordVisible is true. The trailing icon only calls the
    // caller's toggle, and the caller flips the flag.
    OutlinedTextField(
        value = password,
        onValueChange = onPasswordChange,
        label = { Text("密码") },
        leadingIcon = { Icon(painter = painterResource(R.drawable.ic_lock), contentDescription = "Lock") },
        modifier = Modifier
            .fillMaxWidth()
            .bringIntoViewRequester(passwordBringRequester)
            .onFocusChanged { isPasswordFocused = it.isFocused },
        trailingIcon = {
            IconButton(onClick = onPasswordVisibilityChange) {
                Icon(
                    painter = painterResource(if (passwordVisible) R.drawable.ic_visibility else R.drawable.ic_visibility_off),
                    contentDescription = "Toggle Password"
                )
            }
        },
        visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
    )

    Spacer(modifier = Modifier.height(8.dp))

    // 协议勾选
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Same agreement row as the one-click view, bound to the same caller-owned flag.
        Checkbox(checked = isAgreementChecked, onCheckedChange = onAgreementCheckedChange)
        Text("同意 ", fontSize = 14.sp)
        Text(
            text = "《用户协议》",
            color = Color(0xFF448AFF),
            modifier = Modifier.clickable {
                val url = "https://app.example/user_agreement.html"
                val encodedUrl = Uri.encode(url)
                navController.navigate("webview_screen/$encodedUrl") { launchSingleTop = true }
            }
        )
        Text(" 及 ")
        Text(
            text = "《隐私政策》",
            color = Color(0xFF448AFF),
            modifier = Modifier.clickable {
                val url = "https://app.example/privacy_policy.html"
                val encodedUrl = Uri.encode(url)
                navController.navigate("webview_screen/$encodedUrl") { launchSingleTop = true }
            }
        )
    }

    Spacer(modifier = Modifier.height(16.dp))

    // 登录按钮
    val isButtonEnabled = phone.isNotBlank() && password.isNotBlank() && isAgreementChecked && loginState !is LoginState.Loading
    // Enabled needs a non-blank phone and password, a ticked agreement, and a state other than
    // Loading. That blocks a second submit while a request is in flight. On click, onLogin runs
    // first. The consent initialisation, AppPrefs.markAgreed and ad SDK initialisation then follow
    // in the same click, whichever validation branch the caller takes.
    Button(
        onClick = {
            onLogin(LoginFormData(phone, password, isAgreementChecked))
            // ✅ 初始化广告sdk
            onUserAgreedPrivacy(context) // ✅ 同意后初始化
            AppPrefs.markAgreed(context)
            App.instance.initMediationAdSdk(context)
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(50.dp)
            .alpha(if (isButtonEnabled) 1f else 0.5f),
        enabled = isButtonEnabled,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF448AFF))
    ) {
        // While Loading, the label is replaced by a spinner. The button is also disabled by the
        // check above.
        if (loginState is LoginState.Loading) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White)
        } else {
            Text("登录", color = Color.White, fontSize = 18.sp)
        }

    }

    Spacer(modifier = Modifier.height(16.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // Both links only invoke caller callbacks. The routes they open are chosen in LoginScreen.
        Text("没有账号？点击注册", modifier = Modifier.clickable { onRegister() }, color = Color(0xFF448AFF))
        Text("忘记密码", modifier = Modifier.clickable { onForgotPassword() }, color = Color(0xFF448AFF))
    }
    Spacer(modifier = Modifier.height(12.dp))
    Text(
        "一键登录",
        modifier = Modifier.clickable {
            // Starts a fresh initSDK and preLogin, then flips usePasswordLogin back. The one-click
            // view appears only once lastCode becomes 7000, so until then the password form stays
            // on screen.
            JVerificationHelper.initSDK(context)
            JVerificationHelper.preLogin(context)
            Toast.makeText(context, "请关闭 WiFi，使用流量一键登录", Toast.LENGTH_SHORT).show()
            onBackToOneClick()
        },
        color = Color(0xFF448AFF)
    )
}

/**
 * popUpTo("profile") with inclusive removes an existing profile entry, if there is one, before
 * pushing the new one. Repeated successes therefore leave a single profile destination on top.
 */
fun navigateToProfile(navController: NavController) {
    navController.navigate("profile") {
        popUpTo("profile") { inclusive = true }
    }
}
