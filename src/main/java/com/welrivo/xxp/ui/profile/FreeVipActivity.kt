package com.welrivo.xxp.ui.profile

import android.os.Bundle
import androidx.activity.ComponentActivity

// Stand-in, to be replaced: the real FreeVipActivity waits in outside-build/ for the VIP issue (#5), which
// writes the FreeVipViewModel it needs. ProfileScreen's menu entry "免费VIP" names this class, so the
// account screens build without it; until then the entry opens this activity, which closes at once.
class FreeVipActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
