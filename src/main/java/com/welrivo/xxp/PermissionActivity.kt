/*
 * This Activity has no UI; it requests the runtime permissions passed in its Intent and closes
 * itself once the system dialog answers. Callers build the Intent with getStartIntent. onCreate
 * reads the permission array and asks the system for it. onRequestPermissionsResult prints whether
 * every permission was granted and then finishes, so the outcome is only printed.
 */
package com.welrivo.xxp

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.core.app.ActivityCompat

@Suppress("DEPRECATION")
class PermissionActivity : Activity() {

    companion object {
        private const val REQUEST_CODE = 100

        /**
         * The "permissions" extra key must match the one onCreate reads, or the Activity sees an
         * empty array and closes at once.
         */
        fun getStartIntent(context: Application, permissions: Array<String>): Intent {
            return Intent(context, PermissionActivity::class.java).apply {
                // 传递权限数组
                putExtra("permissions", permissions)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 1. 从 Intent 中获取需要请求的权限
        val permissions = intent.getStringArrayExtra("permissions") ?: arrayOf()

        // A missing or empty array ends the Activity immediately, so it never lingers on screen.
        if (permissions.isNotEmpty()) {
            // 2. 请求权限 (会弹出系统对话框)
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE)
        } else {
            // 3. 如果没有权限需要请求，立即关闭
            finish()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_CODE) {
            // all() on an empty grantResults array is true, so a request that returns no results
            // is reported as fully granted.
            val allGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (allGranted) {
                println("所有权限已授予")
            } else {
                println("部分权限被拒绝")
            }
        }
        // 无论结果如何，权限请求完成后都关闭这个临时 Activity
        finish()
    }
}
