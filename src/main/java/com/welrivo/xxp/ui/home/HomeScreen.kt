/*
 * Builds the app's home page as a Compose screen and provides a helper that downloads a URL into
 * the public Downloads folder. HomeScreen collects state flows from three Hilt view models
 * (banners, notices, app updates) and passes them down to section composables. It navigates by
 * route strings when a section is clicked. The update flow starts with fetchUpdateInfo when the
 * screen enters composition; its results drive both an inline banner card and a modal dialog.
 * downloadFile uses getFileExtension to name the saved file and reports each outcome with a toast
 * on the main thread.
 */
package com.welrivo.xxp.ui.home

import android.app.Activity
import android.content.Context
import android.os.Environment
import android.view.WindowManager
import android.widget.Toast
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.welrivo.xxp.network.reponse.LoginResponse
import com.welrivo.xxp.ui.home.sections.BannerSection
import com.welrivo.xxp.ui.home.sections.CardViewSection
import com.welrivo.xxp.ui.home.sections.FileViewSection
import com.welrivo.xxp.ui.home.sections.NewsViewSection
import com.welrivo.xxp.ui.home.sections.ScrollingAnnouncementCard
import com.welrivo.xxp.ui.home.sections.UpdateBannerCard
import com.welrivo.xxp.ui.home.sections.UpdateDialog
import com.welrivo.xxp.ui.home.sections.UserSearchBar
import com.welrivo.xxp.utils.UpdatePromptPrefs
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.viewmodel.home.BannerViewModel
import com.welrivo.xxp.viewmodel.home.NoticeViewModel
import com.welrivo.xxp.viewmodel.home.UpdateViewModel
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

@Composable
fun HomeScreen(navController: NavHostController) {
    // hiltViewModel returns the instance held by the nearest ViewModelStoreOwner, so these view
    // models and their flows outlive recomposition.
    val viewModel: BannerViewModel = hiltViewModel()
    val updateViewModel: UpdateViewModel = hiltViewModel()
    val noticeViewModel: NoticeViewModel = hiltViewModel()

    val bannerItems by viewModel.bannerItems.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val errorMessage by viewModel.errorMessage.collectAsState()

    val showUpdateDialog by updateViewModel.showUpdateDialog.collectAsState()
    val forceUpdate by updateViewModel.forceUpdate.collectAsState()
    val latestUpdate by updateViewModel.latestUpdate.collectAsState()
    val downloadProgress by updateViewModel.downloadProgress.collectAsState()
    val downloadSpeed by updateViewModel.downloadSpeed.collectAsState()

    // Latest notice for the announcement bar
    val latestNotice by noticeViewModel.latestNotice.collectAsState()

    val context = LocalContext.current

    // Logged-in state, read once from the stored user info
    val userInfo = remember { mutableStateOf(getStoredUserInfo(context)) }
    // Recomputed on every recomposition from the remembered state, so it changes if userInfo.value
    // is ever replaced.
    val isLoggedIn = userInfo.value != null

    // The cast yields null when the context is not an Activity, and the window block is then
    // skipped.
    val currentActivity = context as? Activity
    currentActivity?.window?.apply {
        addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        statusBarColor = Color.Transparent.toArgb()
    }

    val systemUiController = rememberSystemUiController()
    val useDarkIcons = !isSystemInDarkTheme()
    // SideEffect runs after every successful composition, so the bar colours and icon contrast
    // follow changes to the system dark theme.
    SideEffect {
        systemUiController.setSystemBarsColor(
            color = Color.Transparent,
            darkIcons = useDarkIcons
        )
    }

    // Keyed on the message, so a toast appears only when the text changes; the same error emitted
    // twice in a row shows once.
    LaunchedEffect(errorMessage) {
        errorMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_LONG).show()
        }
    }

    // The window draws under the status bar, so this height is added as top padding for the
    // column.
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)

    // Check for updates when the home screen is entered
    LaunchedEffect(Unit) {
        // The Unit key runs this once each time HomeScreen enters composition, not on
        // recomposition.
        updateViewModel.fetchUpdateInfo()
    }

    Scaffold() { paddingValues ->
        Column (
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(bottom = paddingValues.calculateBottomPadding())
                .padding(top = statusBarHeight) // keep content below the status bar
        ) {
            // Search bar
            UserSearchBar(
                userInfo = userInfo.value,
                onSearchClick = {
                    navController.navigate("yxk?schoolCode=")},
                onAccountCenterClicked = {
                    // Not logged in: go to login, otherwise to the user center
                    if (userInfo.value==null) {
                        navController.navigate("login")
                    } else {
                        navController.navigate("user_center")
                    }
                }
            )
            // Banner carousel
            BannerSection(
                navController,
                bannerItems,
                isLoading,
                errorMessage,
                Modifier,
                isLoggedIn = isLoggedIn
            )
            // Scrolling announcement bar
            ScrollingAnnouncementCard(
                notice = latestNotice,
                onViewNotices = { navController.navigate("noticesList") }
            )
            // Update prompt, shown for a non-forced update that wasn't dismissed
            val latest = latestUpdate
            // The dismissal check runs on each recomposition. A forced update skips this card,
            // because the dialog below handles it and cannot be closed.
            if (latest != null && !forceUpdate && !UpdatePromptPrefs.isDismissed(context)) {
                UpdateBannerCard(
                    versionName = latest.versionName,
                    onClick = { updateViewModel.openDialog() },
                    onDismiss72h = { UpdatePromptPrefs.dismiss72Hours(context) }
                )
            }
            CardViewSection(
                navController
            )
            NewsViewSection(
                navController
            )
            FileViewSection(navController)
        }
    }

    // Update dialog
    if (showUpdateDialog) {
        // Copied into a local val because a delegated property cannot be smart-cast after the null
        // check.
        val latest = latestUpdate
        if (latest != null) {
            UpdateDialog(
                versionName = latest.versionName,
                updateMessage = latest.updateMessage,
                forceUpdate = forceUpdate,
                downloadProgress = downloadProgress,
                downloadSpeed = downloadSpeed,
                onUpdate = { updateViewModel.downloadAndInstallApk(context) },
                onDismiss = {
                    // A forced update cannot be dismissed
                    if (!forceUpdate)
                        updateViewModel.dismissDialog()
                }
            )
        }
    }
}

suspend fun downloadFile(
    context: Context,
    fileUrl: String,
    fileName: String
) = withContext(Dispatchers.IO) {
    val fileExtension = getFileExtension(fileUrl)
    val finalFileName = if (fileExtension.isNotEmpty()) {
        "$fileName.$fileExtension"
    } else {
        fileName
    }

    // A new client is built on every call.
    val client = OkHttpClient()
    val request = Request.Builder()
        .url(fileUrl)
        .build()

    try {
        // execute blocks the thread, which is acceptable here because the block runs on the IO
        // dispatcher.
        val response = client.newCall(request).execute()
        if (response.isSuccessful) {
            val downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            val outputFile = File(downloadDir, finalFileName)
            // Rejects any name that resolves outside the Downloads folder, such as one containing
            // "../". The separator suffix also blocks sibling folders whose path only shares the
            // prefix.
            if (!outputFile.canonicalPath.startsWith(downloadDir.canonicalPath + File.separator)) {
                response.close()
                // Caught by the IOException handler below, so the user sees an error toast rather
                // than a crash.
                throw IOException("Invalid file name: $finalFileName")
            }
            // With a null body nothing is written and no toast is shown.
            val inputStream = response.body?.byteStream()

            inputStream?.use { stream ->
                FileOutputStream(outputFile).use { outputStream ->
                    val buffer = ByteArray(4096)
                    var bytesRead: Int
                    // read returns -1 at end of stream; each pass writes only the bytesRead bytes
                    // actually filled.
                    while (stream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                    }
                    outputStream.flush()
                }

                // Toasts must be shown from the main thread, so this hop is required.
                withContext(Dispatchers.Main) {
                    Toast.makeText(
                        context,
                        "文件已下载: ${outputFile.absolutePath}",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        } else {
            response.close()
            withContext(Dispatchers.Main) {
                Toast.makeText(
                    context,
                    "下载失败: ${response.message}",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    } catch (e: IOException) {
        // Only IOException is caught; any other exception propagates to the caller's coroutine.
        withContext(Dispatchers.Main) {
            Toast.makeText(
                context,
                "下载出错: ${e.message}",
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}

fun getFileExtension(url: String): String {
    return try {
        // A malformed URL throws here and the catch returns "", so downloadFile uses the bare
        // name.
        val lastSegment = URL(url).path.substringAfterLast('/')
        val dotIndex = lastSegment.lastIndexOf('.')
        // A segment with no dot gives ""; "file." gives "" as well, so no trailing dot is added.
        if (dotIndex != -1) {
            lastSegment.substring(dotIndex + 1)
        } else {
            ""
        }
    } catch (e: Exception) {
        ""
    }
}

/**
 * Returns null when nothing is stored under "user_info" or when the JSON cannot be parsed, which
 * HomeScreen treats as logged out.
 */
private fun getStoredUserInfo(context: Context): LoginResponse? {
    return try {
        val sharedPreferences = context.getSharedPreferences("MyAppPrefs", Activity.MODE_PRIVATE)
        val userInfoJson = sharedPreferences.getString("user_info", null)
        userInfoJson?.let {
            // Gson throws on malformed JSON; the catch turns that into null instead of crashing
            // composition.
            Gson().fromJson(it, LoginResponse::class.java)
        }
    } catch (e: Exception) {
        null
    }
}
