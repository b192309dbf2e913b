/*
 * Hosts the VIP purchase screen: after Hilt setup, the activity's entire UI is the
 * MakeVipRootScreen composable, and the activity holds no state of its own.
 */
package com.welrivo.xxp.ui.profile

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class MakeVipActivity : Hilt_MakeVipActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {

            MakeVipRootScreen()
        }
    }
}
