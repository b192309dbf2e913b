/*
 * Exposes the view model's VR image list as Compose State and asks the view model to load it when
 * the composable enters composition.
 */
package com.welrivo.xxp.viewmodel.lqyc

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.hilt.navigation.compose.hiltViewModel
import com.welrivo.xxp.network.yxk.SchoolVrGroup
import com.welrivo.xxp.viewmodel.xysj.XYSJViewModel

/** All schools' VR groups (yxk/getAllVrImages), through XYSJViewModel's 30-minute cache. */
@Composable
fun rememberVrImageCache(viewModel: XYSJViewModel = hiltViewModel()): State<List<SchoolVrGroup>> {
    // Keyed on Unit, so getVrImages runs once per entry into composition; whether it goes to the
    // network is decided inside the view model.
    LaunchedEffect(Unit) { viewModel.getVrImages() }
    return viewModel.vrImagesState.collectAsState()
}
