/*
 * Picks a display mode for an activity's window and stores its id in the window's layout
 * attributes for the system to apply.
 */
package com.welrivo.xxp.utils

import android.app.Activity
import android.os.Build

object RefreshRateUtil {
    /** Asks for the display mode with the highest refresh rate at the current resolution. */
    fun setMaxRefreshRate(activity: Activity) {
        // Display.Mode and supportedModes need API 23, so older devices keep their default mode.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return
        val display = activity.windowManager.defaultDisplay ?: return
        val current = display.mode
        // Only modes with the current physical size qualify: a panel offering 60 and 120 Hz at
        // that size gets the 120 Hz mode.
        val best = display.supportedModes
            .filter { it.physicalWidth == current.physicalWidth && it.physicalHeight == current.physicalHeight }
            .maxByOrNull { it.refreshRate } ?: return
        val params = activity.window.attributes
        params.preferredDisplayModeId = best.modeId
        // Assigning the attributes back is what pushes the change to the window.
        activity.window.attributes = params
    }
}
