package com.welrivo.xxp.ui.dev

import android.os.Bundle
import androidx.activity.ComponentActivity

// Stand-in, to be replaced: the real DeveloperToolsActivity waits in outside-build/ for the VIP issue (#5), which
// writes the DeveloperToolsScreen it needs. ProfileScreen's menu entry "开发者工具" names this class, so the
// account screens build without it; until then the entry opens this activity, which closes at once.
class DeveloperToolsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
