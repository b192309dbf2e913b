/*
 * Shows the onboarding screen drawn under the system bars with a transparent status bar. When the
 * screen invokes its completion lambda, the activity opens MainActivity with launch_status set to
 * VALID and finishes itself, so pressing back on the main screen does not return to onboarding.
 */
package com.welrivo.xxp.ui.first_launch

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.welrivo.xxp.MainActivity

class OnboardingActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window.statusBarColor = Color.Transparent.toArgb()

        setContent {
            OnboardingScreen {
                val intent = Intent(this, MainActivity::class.java).apply {
                    putExtra("launch_status", "VALID")
                }
                startActivity(intent)
                finish()
            }
        }
    }
}
