package com.welrivo.xxp.utils

import android.content.Context

/** A device whose smallest width is at least 600dp counts as a tablet, whatever its orientation. */
fun Context.isTablet(): Boolean = resources.configuration.smallestScreenWidthDp >= 600
