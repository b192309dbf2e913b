package com.welrivo.xxp.ui.profile

import android.os.Bundle
import androidx.activity.ComponentActivity

// Stand-in, to be replaced: the real MakeVipActivity waits in outside-build/ for the VIP issue (#5), which
// writes the MakeVipRootScreen it needs. ProfileScreen's menu entry "开通VIP" names this class, so the
// account screens build without it; until then the entry opens this activity, which closes at once.
class MakeVipActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
