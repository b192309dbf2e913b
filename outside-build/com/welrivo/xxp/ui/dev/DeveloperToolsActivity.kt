package com.welrivo.xxp.ui.dev

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme

class DeveloperToolsActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                // Same MaterialTheme wrapper as the other dev screens; the screen gets this
                // activity.
                DeveloperToolsScreen(this)
            }
        }
    }
}
