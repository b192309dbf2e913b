package com.welrivo.xxp.ui.dev

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme

class NetworkDiagnosisActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Same pattern: MaterialTheme wrapper, and the screen receives this activity.
        setContent { MaterialTheme { NetworkDiagnosisScreen(this) } }
    }
}
