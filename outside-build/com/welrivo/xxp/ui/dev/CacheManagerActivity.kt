package com.welrivo.xxp.ui.dev

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme

class CacheManagerActivity : ComponentActivity() {
    companion object {
        /**
         * Starts from the caller's Activity context, so no FLAG_ACTIVITY_NEW_TASK is needed.
         */
        fun open(from: Activity) {
            from.startActivity(Intent(from, CacheManagerActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                // The screen receives this activity instance as its context.
                CacheManagerScreen(this)
            }
        }
    }
}
