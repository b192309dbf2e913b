/*
 * Keeps the last selected school's name and code as Compose state, each null until a caller sets
 * it; Hilt creates it with no dependencies.
 */
package com.welrivo.xxp.viewmodel.yxk

import dagger.hilt.android.lifecycle.HiltViewModel
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import javax.inject.Inject

@HiltViewModel
class LastSchoolSelectionViewModel @Inject constructor() : ViewModel() {
    // 学校名称
    var schoolName = mutableStateOf<String?>(null)
    // 学校代码
    var schoolCode = mutableStateOf<String?>(null)
}
