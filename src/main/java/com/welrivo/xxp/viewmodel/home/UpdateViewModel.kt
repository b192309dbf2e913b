/*
 * Checks the server for a newer app build, decides whether to show it, and downloads and launches
 * the installer for it. fetchUpdateInfo fills latestUpdate and the force flag; the UI reads the
 * StateFlows and calls openDialog, skipCurrentVersion or downloadAndInstallApk, which all need
 * latestUpdate to be set first. The download streams into a ".temp" file in the external cache,
 * reports progress and speed about once a second, renames the file to update_v<code>.apk and
 * passes it to installApk. installApk checks the archive's version code against latestUpdate
 * before it starts the system installer. The skipped version and the last APK path are kept in the
 * "MyAppPrefs" SharedPreferences.
 */
package com.welrivo.xxp.viewmodel.home

import dagger.hilt.android.lifecycle.HiltViewModel
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.update.UpdateResponse
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber

/**
 * Hilt injects the application context, and installApk uses it for package queries, grants and
 * launching, even when downloadAndInstallApk is given a different context.
 */
@HiltViewModel
class UpdateViewModel @Inject constructor(
    private val apiService: ApiService,
    @ApplicationContext private val context: Context
) : ViewModel() {
    /**
     * Only a forced update opens the dialog on its own; for other updates this stays false until
     * openDialog is called.
     */
    private val _showUpdateDialog = MutableStateFlow(false)
    val showUpdateDialog: StateFlow<Boolean> = _showUpdateDialog

    private val _forceUpdate = MutableStateFlow(false)
    val forceUpdate: StateFlow<Boolean> = _forceUpdate

    /**
     * Null until a fetch finds a version newer than both the installed one and the skipped one;
     * skip, download and install all read it.
     */
    private val _latestUpdate = MutableStateFlow<UpdateResponse?>(null)
    val latestUpdate: StateFlow<UpdateResponse?> = _latestUpdate

    /**
     * Percent from 0 to 100; every failed download resets it to 0 and a successful rename sets it
     * to 100.
     */
    private val _downloadProgress = MutableStateFlow(0)
    val downloadProgress: StateFlow<Int> = _downloadProgress

    /**
     * Kilobytes received since the previous progress tick; reset to 0 whenever a download ends.
     */
    private val _downloadSpeed = MutableStateFlow(0)
    val downloadSpeed: StateFlow<Int> = _downloadSpeed

    /**
     * Lazy, so the preferences file is opened on first use rather than when the ViewModel is
     * built.
     */
    private val sharedPreferences by lazy {
        context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
    }

    private fun setSkippedVersion(versionCode: Int) {
        sharedPreferences.edit().putInt("skipped_version", versionCode).apply()
    }

    /**
     * The default of -1 means that when nothing has been skipped, any version code above -1 passes
     * the skip check.
     */
    private fun getSkippedVersion(): Int {
        return sharedPreferences.getInt("skipped_version", -1)
    }

    private fun saveApkFilePath(filePath: String) {
        sharedPreferences.edit().putString("apk_file_path", filePath).apply()
    }

    private fun getSavedApkFilePath(): String? {
        return sharedPreferences.getString("apk_file_path", null)
    }

    fun fetchUpdateInfo() {
        viewModelScope.launch {
            try {
                // If this throws, the catch blocks below only log, and none of the flows change.
                val updateInfo = apiService.getLatestVersionV2().unwrap()

                // This is -1 when the package lookup fails, so any positive server version then
                // counts as newer.
                val currentVersionCode = getCurrentVersionCode(context)
                val skippedVersionCode = getSkippedVersion()
                val isForceUpdate = updateInfo.forceUpdate == 1

                Timber.d(
                    "[UPDATE] latest fetched: versionCode=%d versionName=%s force=%s current=%d skipped=%d",
                    updateInfo.versionCode,
                    updateInfo.versionName,
                    isForceUpdate,
                    currentVersionCode,
                    skippedVersionCode
                )

                // Both checks must pass, and forced updates obey the skip too. For example, with
                // latest 12, current 10 and skipped 12 nothing is shown; with skipped 11 the
                // update is published.
                if (updateInfo.versionCode > skippedVersionCode &&
                    updateInfo.versionCode > currentVersionCode
                ) {
                    _latestUpdate.value = updateInfo
                    _forceUpdate.value = isForceUpdate
                    // For a non-forced update, latestUpdate is set but the dialog stays closed
                    // until openDialog.
                    _showUpdateDialog.value = isForceUpdate
                    Timber.i("[UPDATE] new version detected -> dialog=%s", isForceUpdate)
                } else {
                    Timber.d(
                        "[UPDATE] no update: current=%d latest=%d skipped=%d",
                        currentVersionCode,
                        updateInfo.versionCode,
                        skippedVersionCode
                    )
                }
            } catch (e: BizException) {
                Timber.w(
                    "[UPDATE] fetch failed (biz) code=%d msg=%s trace=%s",
                    e.code,
                    e.message,
                    e.traceId
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cancelled fetch, for example when the
                // ViewModel is cleared, is not logged as a failure.
                throw e
            } catch (e: Exception) {
                Timber.e(e, "[UPDATE] fetch failed (exception)")
            }
        }
    }


    fun openDialog() {
        _showUpdateDialog.value = true
    }


    fun dismissDialog() {
        _showUpdateDialog.value = false
    }


    /**
     * Does nothing if no update has been fetched. The stored code makes later fetches ignore that
     * version and anything lower.
     */
    fun skipCurrentVersion() {
        _latestUpdate.value?.let { update ->
            setSkippedVersion(update.versionCode)
            dismissDialog()
        }
    }


    /**
     * All work runs on the IO dispatcher. Flow updates switch to Main, and any failure resets
     * progress and speed to 0.
     */
    fun downloadAndInstallApk(context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // 基本校验
                val update = _latestUpdate.value ?: run {
                    Timber.w("[UPDATE] download aborted: latestUpdate is null")
                    return@launch
                }
                val downloadUrl = update.downloadUrl
                if (downloadUrl.isBlank()) {
                    Timber.w("[UPDATE] download aborted: downloadUrl is blank")
                    return@launch
                }

                // The version code in the name is what cleanOldApkFiles parses back to decide
                // which files to delete.
                val fileName = "update_v${update.versionCode}.apk"
                val cacheDir = context.externalCacheDir ?: run {
                    Timber.w("[UPDATE] download aborted: externalCacheDir is null")
                    return@launch
                }
                val apkFile = File(cacheDir, fileName)

                // 已存在且不为 0 字节，直接安装
                if (apkFile.exists() && apkFile.length() > 0) {
                    Timber.i(
                        "[UPDATE] apk already exists -> install directly file=%s size=%d",
                        apkFile.absolutePath,
                        apkFile.length()
                    )
                    installApk(apkFile)
                    return@launch
                }

                // 清理旧包（以新版本号为基准）
                cleanOldApkFiles(context, update.versionCode)

                // 临时文件
                val tempFile = File(cacheDir, "$fileName.temp")
                if (tempFile.exists()) tempFile.delete()

                Timber.i("[UPDATE] start download: url=%s -> %s", downloadUrl, tempFile.absolutePath)

                // A new client is built for each download. The 30-second read timeout applies to
                // each read, not to the whole transfer.
                val client = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build()

                val request = Request.Builder()
                    .url(downloadUrl)
                    .build()

                // 执行请求
                val response = client.newCall(request).execute()
                // Any non-2xx status ends the download here, before any bytes are written.
                if (!response.isSuccessful) {
                    Timber.w("[UPDATE] download failed: httpCode=%d", response.code)
                    response.close()
                    tempFile.delete()
                    withContext(Dispatchers.Main) {
                        _downloadProgress.value = 0
                        _downloadSpeed.value = 0
                    }
                    return@launch
                }

                val body = response.body ?: run {
                    Timber.w("[UPDATE] download failed: empty body")
                    tempFile.delete()
                    return@launch
                }

                // The length is -1 when the server sends none; progress then stays at 0 while
                // speed is still reported.
                val contentLength = body.contentLength()
                if (contentLength <= 0) {
                    Timber.w("[UPDATE] download warning: contentLength=%d", contentLength)
                }

                // 边写边上报进度
                body.byteStream().use { inputStream ->
                    tempFile.outputStream().use { outputStream ->
                        val buffer = ByteArray(4096) // 使用 4KB 缓冲区
                        var readSize: Int
                        var totalDownloaded = 0L


                        var lastTimestamp = System.currentTimeMillis()
                        var lastDownloadedBytes = 0L

                        // read returns -1 at the end of the stream. readSize is the number of
                        // bytes actually filled, which may be fewer than 4096.
                        while (inputStream.read(buffer).also { readSize = it } != -1) {
                            outputStream.write(buffer, 0, readSize)
                            totalDownloaded += readSize


                            val now = System.currentTimeMillis()
                            // Limits flow updates to at most one per second of wall time, so Main
                            // is not flooded with an update for every 4 KB.
                            if (now - lastTimestamp >= 1000) {
                                // Multiplying before dividing keeps integer precision: 2,500,000
                                // of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
                                val progress = if (contentLength > 0) {
                                    ((totalDownloaded * 100L) / contentLength).toInt()
                                } else 0
                                val deltaBytes = totalDownloaded - lastDownloadedBytes
                                // The tick gap is at least 1000 ms, so this is roughly KB per
                                // second: 512,000 new bytes gives 500.
                                val speed = (deltaBytes / 1024L).toInt() // 计算每秒速度

                                withContext(Dispatchers.Main) {
                                    _downloadProgress.value = progress.coerceIn(0, 100)
                                    _downloadSpeed.value = max(0, speed)
                                }

                                // 更新时间戳和已下载字节数
                                lastTimestamp = now
                                lastDownloadedBytes = totalDownloaded
                            }
                        }
                        outputStream.flush()
                    }
                }


                // The rename happens only after both streams are flushed and closed, so apkFile
                // appears only when the download is complete.
                val renamed = tempFile.renameTo(apkFile)
                if (renamed) {
                    Timber.i(
                        "[UPDATE] download complete -> %s size=%d",
                        apkFile.absolutePath,
                        apkFile.length()
                    )
                    withContext(Dispatchers.Main) {
                        _downloadProgress.value = 100
                        _downloadSpeed.value = 0
                    }
                    // 保存基本信息
                    saveApkInfo(update.versionCode, apkFile.absolutePath)
                    installApk(apkFile)
                } else {
                    Timber.e(
                        "[UPDATE] rename failed: %s -> %s",
                        tempFile.absolutePath,
                        apkFile.absolutePath
                    )
                    tempFile.delete()
                    withContext(Dispatchers.Main) {
                        _downloadProgress.value = 0
                        _downloadSpeed.value = 0
                    }
                }
            } catch (e: CancellationException) {
                // 协程取消不要当作失败处理
                throw e
            } catch (e: Exception) {
                Timber.e(e, "[UPDATE] download error")
                withContext(Dispatchers.Main) {
                    _downloadProgress.value = 0
                    _downloadSpeed.value = 0
                }
            }
        }
    }


    /**
     * On API 28 and later, the long version code is cut down to Int. A NameNotFoundException gives
     * -1.
     */
    fun getCurrentVersionCode(context: Context): Int {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // 处理API 28以上的版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Timber.e(e, "[UPDATE] 获取当前版本号失败")
            -1
        }
    }

    /**
     * The parameter is the version code of the new download. Files with an equal or higher code
     * are kept, and names whose middle is not a number count as 0 and are deleted when the code is
     * positive.
     */
    private fun cleanOldApkFiles(context: Context, currentVersionCode: Int) {
        val cacheDir = context.externalCacheDir ?: return
        cacheDir.listFiles()?.forEach { file ->
            if (file.name.endsWith(".temp")) {
                file.delete()
            } else if (file.name.startsWith("update_v") && file.name.endsWith(".apk")) {
                try {
                    val fileVersionCode = file.name
                        .removePrefix("update_v")
                        .removeSuffix(".apk")
                        .toIntOrNull() ?: 0

                    if (fileVersionCode < currentVersionCode) {
                        file.delete()
                        Timber.d("[UPDATE] 已清理旧版本APK: %s", file.name)
                    }
                } catch (e: Exception) {
                    file.delete() // 出错时也删除
                }
            }
        }
    }

    /**
     * Both keys are written through one editor and applied asynchronously.
     */
    private fun saveApkInfo(versionCode: Int, filePath: String) {
        sharedPreferences.edit().apply {
            putInt("last_apk_version", versionCode)
            putString("apk_file_path", filePath)
            apply()
        }
    }


    /**
     * Checks run in order: the file is non-empty, it parses as a package, and its version equals
     * latestUpdate. The installer is launched only after all three pass.
     */
    private fun installApk(apkFile: File) {
        try {
            if (!apkFile.exists() || apkFile.length() <= 0) {
                Log.e("UpdateViewModel", "APK文件不完整")
                return
            }

            // 验证APK完整性
            val packageInfo = context.packageManager.getPackageArchiveInfo(
                apkFile.absolutePath,
                PackageManager.GET_ACTIVITIES
            )

            if (packageInfo == null) {
                Log.e("UpdateViewModel", "无法解析APK信息")
                return
            }

            val apkVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }

            // This also fails when latestUpdate is null. The file is deleted, so the next
            // downloadAndInstallApk downloads it again instead of reusing it.
            if (apkVersionCode != _latestUpdate.value?.versionCode) {
                Log.e("UpdateViewModel", "APK版本不匹配: $apkVersionCode vs ${_latestUpdate.value?.versionCode}")
                apkFile.delete()
                return
            }

            // 创建安装Intent
            val apkUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.provider",
                apkFile
            )

            val installIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(apkUri, "application/vnd.android.package-archive")
                // NEW_TASK is required because the application context is not an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // 授予权限
            val resolveInfoList = context.packageManager.queryIntentActivities(
                installIntent,
                PackageManager.MATCH_DEFAULT_ONLY
            )

            // Besides the intent flag, read access is granted explicitly to every package whose
            // activity can handle the intent.
            for (resolveInfo in resolveInfoList) {
                context.grantUriPermission(
                    resolveInfo.activityInfo.packageName,
                    apkUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            }

            context.startActivity(installIntent)

        } catch (e: ActivityNotFoundException) {
            Log.e("UpdateViewModel", "未找到安装程序", e)
            // The Toast is posted to Main because installApk may be running on the IO dispatcher.
            viewModelScope.launch(Dispatchers.Main) { Toast.makeText(context, "请手动安装下载的APK", Toast.LENGTH_LONG).show() }
        } catch (e: Exception) {
            Log.e("UpdateViewModel", "安装失败", e)
            // The APK is deleted only on errors other than a missing installer, so in that case
            // the file stays for manual installation.
            apkFile.delete() // 出错时删除APK
        }
    }




}
