package com.welrivo.xxp.ui.yxk

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import com.welrivo.xxp.network.yxk.SchoolListResponse
import com.welrivo.xxp.ui.base.DropdownSelector
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.viewmodel.yxk.YXKViewModel

/**
 * The school library: search by name or code, filter by province, city, nature and type. A picked
 * school goes to [onSchoolSelected] when given (tablet panes), else to its page `yxkDetail/{code}`.
 */
@Composable
fun YXKScreen(
    navController: NavController,
    onSchoolSelected: ((String) -> Unit)? = null,
    viewModel: YXKViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val schools by viewModel.schools.collectAsState()
    val filteredSchools by viewModel.filteredSchools.collectAsState()
    val isLoading by viewModel.isLoading.collectAsState()
    val error by viewModel.error.collectAsState()
    val provinceOptions by viewModel.provinceOptions.collectAsState()
    // The nature and type choices are the values the loaded schools carry.
    val natureOptions = listOf("全部") + schools.mapNotNull { it.schoolNature }.filter { it.isNotBlank() }.distinct()
    val typeOptions = listOf("全部") + schools.mapNotNull { it.schoolType }.filter { it.isNotBlank() }.distinct()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = WindowUtils.getStatusBarHeight(context))
            .padding(horizontal = 16.dp)
    ) {
        Box(modifier = Modifier.padding(vertical = 8.dp)) {
            ProvideTextStyle(MaterialTheme.typography.titleLarge, ComposableSingletonsYXKScreen.libraryTitle)
        }
        OutlinedTextField(
            value = viewModel.searchQuery,
            onValueChange = viewModel::updateSearchQuery,
            placeholder = ComposableSingletonsYXKScreen.searchPlaceholder,
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 8.dp)) {
            DropdownSelector("省份", provinceOptions, viewModel.selectedProvince, viewModel::updateSelectedProvince, Modifier.weight(1f))
            DropdownSelector("城市", viewModel.cityOptions, viewModel.selectedCity, viewModel::updateSelectedCity, Modifier.weight(1f))
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(vertical = 8.dp)) {
            DropdownSelector("性质", natureOptions, viewModel.selectedNature, viewModel::updateSelectedNature, Modifier.weight(1f))
            DropdownSelector("类型", typeOptions, viewModel.selectedType, viewModel::updateSelectedType, Modifier.weight(1f))
        }

        LazyColumn(modifier = Modifier.fillMaxSize()) {
            when {
                isLoading -> item(content = ComposableSingletonsYXKScreen.loadingItem)
                error != null -> item {
                    Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                        Text(error ?: "", color = MaterialTheme.colorScheme.error)
                        Button(
                            onClick = {
                                viewModel.clearError()
                                viewModel.loadSchools(force = true)
                            },
                            content = ComposableSingletonsYXKScreen.retryLabel
                        )
                    }
                }
                filteredSchools.isEmpty() -> item {
                    Text("未找到相关院校", modifier = Modifier.padding(16.dp))
                }
                else -> items(filteredSchools, key = { it.id }) { school ->
                    SchoolListItem(school) {
                        val code = school.schoolCode ?: return@SchoolListItem
                        if (onSchoolSelected != null) onSchoolSelected(code) else navController.navigate("yxkDetail/$code")
                    }
                    HorizontalDivider()
                }
            }
        }
    }
}

/** One row of a school list: avatar, name, code and region, type and nature. */
@Composable
fun SchoolListItem(school: SchoolListResponse, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(school.schoolName ?: "") },
        supportingContent = {
            Text(listOfNotNull(school.schoolCode, school.schoolRegion, school.schoolType, school.schoolNature).joinToString(" · "))
        },
        leadingContent = {
            AsyncImage(
                model = school.schoolAvatar,
                contentDescription = null,
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        },
        modifier = Modifier.clickable(onClick = onClick)
    )
}
