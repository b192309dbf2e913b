package com.welrivo.xxp.ui.dev

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class NetworkSpeedActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unlike the other dev screens, there is no MaterialTheme wrapper and no activity
        // argument.
        setContent { NetworkSpeedScreen() }
    }
}
