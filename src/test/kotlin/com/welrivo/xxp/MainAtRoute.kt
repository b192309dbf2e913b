package com.welrivo.xxp

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import androidx.compose.runtime.tooling.CompositionData
import androidx.compose.runtime.tooling.CompositionGroup
import androidx.navigation.NavHostController
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts MainActivity (launch_status VALID) and lets its own NavController navigate to [route], as a
 * card or button of a screen outside this build would. The controller is read from the composition's
 * slot table, which Compose hands out when the view carries the layout inspector's tag.
 */
fun openMainAt(route: String): ActivityController<MainActivity> {
    val intent = Intent(ApplicationProvider.getApplicationContext<Context>(), MainActivity::class.java)
        .putExtra("launch_status", "VALID")
    val controller = Robolectric.buildActivity(MainActivity::class.java, intent).create()
    val tables = mutableSetOf<CompositionData>()
    controller.get().findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        .setTag(androidx.compose.ui.R.id.inspection_slot_table_set, tables)
    controller.start().resume().visible()
    shadowOf(Looper.getMainLooper()).idle()
    val navController = tables.firstNotNullOf { table -> table.compositionGroups.firstNotNullOfOrNull { it.navController() } }
    navController.navigate(route)
    shadowOf(Looper.getMainLooper()).idle()
    return controller
}

private fun CompositionGroup.navController(): NavHostController? =
    data.firstOrNull { it is NavHostController } as NavHostController?
        ?: compositionGroups.firstNotNullOfOrNull { it.navController() }
