/*
 * Builds a profile-editing form that loads a user's profile through EditProfileViewModel, fills
 * editable fields from it, and sends the edited values back as an EditProfileRequest. The
 * composable collects the view model's profile, province list and loading flag as state. Fetching
 * starts once per userId, and the form appears only after the profile is non-null. Saving passes
 * success and error callbacks to the view model: success returns to the previous screen, and an
 * error shows its text.
 */
package com.welrivo.xxp.ui.profile.second

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.welrivo.xxp.network.profile.EditProfileRequest
import com.welrivo.xxp.ui.base.DropdownSelector
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.viewmodel.profile.EditProfileViewModel

@Composable
fun EditProfileScreen(
    navController: NavController,
    userId: Long,
    viewModel: EditProfileViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    // This height is the outer Box's top padding, so content starts below the status bar.
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    val userProfile = viewModel.userProfile.collectAsState()
    val provinceData = viewModel.provinceData.collectAsState()
    val isLoading = viewModel.isLoading.collectAsState()

    // The effect is keyed on userId, so the fetch runs on first composition and again only if
    // userId changes, not on every recomposition.
    LaunchedEffect(userId) { viewModel.fetchUserProfile(userId) }

    // These two selections are remembered outside the loading branch, so they already exist before
    // the profile arrives.
    val selectedProvince = remember { mutableStateOf<String?>(null) }
    val selectedGender = remember { mutableStateOf<String?>(null) }

    Box(modifier = Modifier.fillMaxSize().padding(top = statusBarHeight), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            IconButton(onClick = { navController.popBackStack() }) { }

            if (userProfile.value == null) {
                Text("加载中...")
            } else {
                // Each field is filled once from the first non-null profile. Because remember has
                // no key, later profile emissions do not overwrite what the user has typed.
                val name = remember { mutableStateOf(userProfile.value!!.name) }
                val email = remember { mutableStateOf(userProfile.value!!.email) }
                val note = remember { mutableStateOf(userProfile.value!!.note) }
                val year = remember { mutableStateOf(userProfile.value!!.year) }
                val region = remember { mutableStateOf(userProfile.value!!.region) }

                OutlinedTextField(value = name.value, onValueChange = { name.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("姓名") })
                // A null field is shown as empty text, and typing replaces the null with a string.
                OutlinedTextField(value = email.value ?: "", onValueChange = { email.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("邮箱") })
                OutlinedTextField(value = note.value ?: "", onValueChange = { note.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("备注") })
                OutlinedTextField(value = year.value ?: "", onValueChange = { year.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text("年份") })

                // 性别下拉选择
                val genderList = listOf("男", "女", "其他")
                // Gender starts unselected and shows the placeholder. It is not read from the
                // loaded profile, so sex is sent as null unless the user picks an option.
                DropdownSelector(
                    label = "性别",
                    options = genderList,
                    selectedOption = selectedGender.value ?: "请选择性别",
                    onOptionSelected = { selectedGender.value = it }
                )

                val provinces = provinceData.value
                // The display order is a choice made on this screen, then the profile's region,
                // then the placeholder. For example, with no choice and region "A", the selector
                // shows "A".
                val selectedProvValue = selectedProvince.value ?: region.value ?: "请选择省份"
                DropdownSelector(
                    label = "省份",
                    options = provinces,
                    selectedOption = selectedProvValue,
                    onOptionSelected = {
                        selectedProvince.value = it
                        region.value = it
                    }
                )

                // The request is built from the field states at click time, and userId goes both
                // in the body and as a separate argument. On success a toast is shown and the
                // screen pops back. On error the message is shown and logged, and the form stays
                // open.
                Button(
                    onClick = {

                        viewModel.updateUserProfile(
                            EditProfileRequest(
                                userId = userId,
                                name = name.value,
                                email = email.value,
                                note = note.value,
                                year = year.value,
                                sex = selectedGender.value,
                                region = region.value
                            ),
                            userId,
                            onSuccess = {
                                Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show()
                                navController.popBackStack()
                            },
                            onError = {
                                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
                                Log.d("EditProfileScreen", "更新失败: $it")
                            }
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isLoading.value
                ) {
                    // While isLoading is true, the button is disabled and shows a 24dp spinner
                    // instead of its label.
                    if (isLoading.value) {
                        CircularProgressIndicator(modifier = Modifier.size(24.dp))
                    } else {
                        Text("保存修改")
                    }
                }
            }
        }
    }
}
