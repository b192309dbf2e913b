/*
 * Pairs a marker with its screen coordinates and a visibility flag.
 */
package com.welrivo.xxp.ui.yxk

import com.welrivo.xxp.network.yxk.VrMarker

data class MarkerScreenPos(val marker: VrMarker, val x: Float, val y: Float, val visible: Boolean)
