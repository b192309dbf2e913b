/*
 * Shows the schools that have panoramic scenes as a searchable list that only VIP users can
 * browse, and lets the user open any scene in PanoramaActivity. School groups and load errors come
 * from XYSJViewModel, and VIP status comes from MainViewModel. A LaunchedEffect asks both view
 * models to load once the screen enters composition. A search query narrows the groups, which are
 * drawn by SchoolVrGroupItem, and each scene inside a group is drawn by VrImageCard. Each scene
 * card's colour, icon and caption come from parseSeasonInfo, which reads the scene description as
 * a timestamp and maps it to a season label, a part of the day and a clock time.
 */
package com.welrivo.xxp.ui.xysj

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SearchBar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.welrivo.xxp.network.yxk.SchoolVrGroup
import com.welrivo.xxp.network.yxk.VrImage
import com.welrivo.xxp.ui.base.ErrorScreen
import com.welrivo.xxp.ui.profile.FreeVipActivity
import com.welrivo.xxp.ui.yxk.PanoramaActivity
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.viewmodel.main.MainViewModel
import com.welrivo.xxp.viewmodel.xysj.XYSJViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Screen entry point: the body picks exactly one main-area state (error, VIP prompt, loading, no
 * match, or list) from the collected flows and the local search state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun XYSJScreen(
    viewModel: XYSJViewModel = hiltViewModel(),
    mainViewModel: MainViewModel = hiltViewModel(),
    navController: NavHostController
) {
    val context = LocalContext.current

    // 观察状态
    val vrImages by viewModel.vrImagesState.collectAsState()
    val error by viewModel.errorState.collectAsState()

    // 获取系统栏高度
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    val navigationBarHeight = WindowUtils.getNavigationBarHeightDp(context)

    // 搜索状态
    var searchQuery by remember { mutableStateOf("") }
    var active by remember { mutableStateOf(false) }
    // Compared with != true below, so a null value (not yet checked) is treated the same as false.
    val vipStatus by mainViewModel.vipStatus.collectAsState() // 添加VIP状态监听

    // 过滤后的学校列表
    val filteredSchools = remember(vrImages, searchQuery) {
        if (searchQuery.isBlank()) {
            vrImages
        } else {
            vrImages.filter {
                it.schoolName.contains(
                    searchQuery,
                    ignoreCase = true
                ) || it.schoolCode.toString().contains(searchQuery)
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = statusBarHeight) // 顶部添加状态栏高度的 padding
            .padding(bottom = navigationBarHeight)
    ) {
        // 标题栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "全景游览学校",
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.headlineSmall
            )
        }

        // 搜索栏
        SearchBar(
            query = searchQuery,
            onQueryChange = { searchQuery = it },
            onSearch = { active = false },
            active = active,
            onActiveChange = { active = it },
            placeholder = { Text("搜索学校") },
            leadingIcon = { Icon(Icons.Default.Search, "搜索") },
            trailingIcon = if (searchQuery.isNotBlank()) {
                {
                    IconButton(onClick = { searchQuery = "" }) {
                        Icon(Icons.Default.Clear, "清除")
                    }
                }
            } else null,
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // 搜索结果
            filteredSchools.take(5).forEach { school ->
                ListItem(
                    headlineContent = { Text(school.schoolName) },
                    supportingContent = { Text("代码: ${school.schoolCode}") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            searchQuery = school.schoolName
                            active = false
                        }
                )
            }
        }

        // 主内容区
        Box(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            // Branch order decides what is shown. An error wins over everything, the VIP gate is
            // checked before any data, and the empty-list check comes before the no-match check.
            // Because of this order, the spinner appears only when nothing is loaded at all, and
            // the no-match text appears only when data exists but the query filters it all out.
            when {
                // 错误状态
                error != null -> {
                    ErrorScreen(
                        error!!,
                        onRetry = { viewModel.getVrImages(true) },
                        onLogin = { navController.navigate("login") }
                    )
                }


                // 非VIP用户
                vipStatus != true -> {
                    Column(
                        modifier = Modifier.padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            "VIP专属内容",
                            style = MaterialTheme.typography.headlineMedium,
                            color = MaterialTheme.colorScheme.primary,
                            modifier = Modifier.padding(bottom = 16.dp)
                        )

                        Text(
                            text = "升级VIP即可解锁全部学校全景游览功能",
                            style = MaterialTheme.typography.bodyLarge,
                            modifier = Modifier.padding(bottom = 32.dp)
                        )

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Opens FreeVipActivity from the composition's context; this screen
                            // itself does nothing with the result.
                            Button(
                                onClick = {
                                    val intent =
                                        Intent(context, FreeVipActivity::class.java)
                                    context.startActivity(intent)
                                },
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = MaterialTheme.colorScheme.secondaryContainer,
                                    contentColor = MaterialTheme.colorScheme.onSecondaryContainer
                                ),
                                modifier = Modifier.weight(1f)
                            ) { Text("免费领") }
                        }
                    }
                }

                // VIP用户 - 显示已加载的数据
                vrImages.isEmpty() -> {
                    CircularProgressIndicator()
                }

                filteredSchools.isEmpty() -> {
                    Text("没有找到匹配的学校", style = MaterialTheme.typography.bodyLarge)
                }

                else -> {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                    ) {
                        // 直接显示过滤后的学校列表
                        items(filteredSchools.size) { index ->
                            SchoolVrGroupItem(
                                schoolGroup = filteredSchools[index],
                                context = context
                            )
                        }
                    }
                }
            }
        }
    }

    // 初始化时加载数据
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs this block once when the screen enters composition, not on
        // recomposition. The school load and the VIP check are started one after the other from
        // the same coroutine.
        viewModel.getVrImages()
        mainViewModel.checkVipStatus() // 确保VIP状态检查
    }
}

/**
 * Renders one school as a card with a header showing its name and code, followed by its scenes
 * laid out two per row.
 */
@Composable
fun SchoolVrGroupItem(schoolGroup: SchoolVrGroup, context: Context) {
    ElevatedCard(
        modifier = Modifier
            .fillMaxWidth()

    ) {
        Column(
            modifier = Modifier.padding(16.dp)
        ) {
            // 学校名称和代码
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 16.dp)
            ) {
                Text(
                    text = schoolGroup.schoolName,
                    style = MaterialTheme.typography.headlineSmall
                )

                Spacer(modifier = Modifier.width(8.dp))

                Text(
                    text = "(代码：${schoolGroup.schoolCode})",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                )
            }

            // VR场景列表
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // 每两个场景一组，实现横向排列
                schoolGroup.vrImages.chunked(2).forEach { pairedVrImages ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Each card gets weight 1f, so two cards in a row split its width equally.
                        pairedVrImages.forEach { vrImage ->
                            VrImageCard(
                                vrImage = vrImage,
                                schoolGroup = schoolGroup,
                                context = context,
                                modifier = Modifier.weight(1f)
                            )
                        }
                        // 如果某行只有一项，用一个空的Spacer填充另一侧
                        if (pairedVrImages.size == 1) {
                            Spacer(modifier = Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders one scene as a tappable card whose colours and icon follow the season that
 * parseSeasonInfo derives from the scene's description.
 */
@Composable
fun VrImageCard(
    vrImage: VrImage,
    schoolGroup: SchoolVrGroup,
    context: Context,
    modifier: Modifier = Modifier
) {

    // Parsing reruns only when the description string changes, not on every recomposition.
    val seasonInfo = remember(vrImage.description) { parseSeasonInfo(vrImage.description) }
    // 根据季节选择卡片背景色和文字颜色
    val (cardColor, contentColor) = when {
        // Every label parseSeasonInfo can return contains at most one of the four season
        // characters, so the order of these checks does not change the result. The fallback label
        // 未知季节 matches none of them and gets the theme's surface colours.
        seasonInfo.season.contains("春") -> Color(0xFF7CB342) to Color.White // 绿色
        seasonInfo.season.contains("夏") -> Color(0xFF00B0FF) to Color.White // 蓝色
        seasonInfo.season.contains("秋") -> Color(0xFFF57F17) to Color.White // 橙色
        seasonInfo.season.contains("冬") -> Color(0xFF546E7A) to Color.White // 蓝灰色
        else -> MaterialTheme.colorScheme.surfaceVariant to MaterialTheme.colorScheme.onSurface
    }

    // Uses the same character tests as the colour choice, so the icon and the colour always agree
    // on the season.
    val icon = when {
        seasonInfo.season.contains("春") -> "🌸"
        seasonInfo.season.contains("夏") -> "🌞"
        seasonInfo.season.contains("秋") -> "🍂"
        seasonInfo.season.contains("冬") -> "❄️"
        else -> "🌏"
    }


    Card(
        modifier = modifier
            .clickable {
                // 查找当前图片在列表中的索引
                val index =
                    schoolGroup.vrImages.indexOfFirst { it.id == vrImage.id }.coerceAtLeast(0)

                // Passes a copy of the school's whole scene list together with the tapped scene's
                // position in it, not just the single scene.
                val intent = Intent(context, PanoramaActivity::class.java).apply {
                    putExtra("vr_image_list", ArrayList(schoolGroup.vrImages))
                    putExtra("vr_image_index", index)
                }
                context.startActivity(intent)
            },
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(
            containerColor = cardColor,
            contentColor = contentColor
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
        border = BorderStroke(
            width = 0.5.dp,
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 季节图标
            Text(
                text = icon,
                fontSize = 36.sp,
                modifier = Modifier.padding(bottom = 8.dp)
            )

            // 场景名称
            Text(
                text = vrImage.scene,
                style = MaterialTheme.typography.titleMedium,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                color = contentColor
            )


            Spacer(modifier = Modifier.height(4.dp))

            // 季节和时间信息
            Text(
                text = "${seasonInfo.season} • ${seasonInfo.timePeriod} ${seasonInfo.formattedTime}",
                style = MaterialTheme.typography.bodySmall.copy(
                    fontWeight = FontWeight.SemiBold
                ),
                color = contentColor.copy(alpha = 0.8f),
                textAlign = TextAlign.Center
            )

        }
    }
}

// 解析季节信息的工具函数
private fun parseSeasonInfo(dateString: String?): SeasonInfo {
    // Any exception thrown while parsing or reading fields falls back to the default info. A null
    // description becomes an empty string, which fails to parse and ends up here as well.
    return try {
        // Only text in the full "yyyy-MM-dd HH:mm:ss" form is accepted. The formatter and the
        // Calendar below both use the default time zone, so the hour read back equals the hour
        // written in the string.
        val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val date = formatter.parse(dateString ?: "") ?: return defaultSeasonInfo()
        val calendar = Calendar.getInstance().apply {
            time = date
        }

        // Calendar.MONTH is zero-based, so case 0 is January and case 11 is December.
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        // Months that straddle two labels split on the day. Days 1–14 take the first label, and
        // day 15 onward takes the second. For example, month index 4 with day 20 yields 初夏, and
        // the same month with day 3 yields 春末.
        val season = when(month) {
            0 -> "深冬"
            1 -> if(day < 15) "深冬" else "初春"
            2 -> if(day < 15) "初春" else "仲春"
            3 -> "仲春"
            4 -> if(day < 15) "春末" else "初夏"
            5 -> if(day < 15) "初夏" else "仲夏"
            6 -> "盛夏"
            7 -> if(day < 15) "盛夏" else "夏末"
            8 -> if(day < 15) "夏末" else "初秋"
            9 -> "仲秋"
            10 -> if(day < 15) "秋末" else "初冬"
            11 -> if(day < 15) "初冬" else "深冬"
            else -> "未知季节"
        }

        // HOUR_OF_DAY is 0–23, and the ranges below cover each of those hours exactly once.
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val timePeriod = when {
            hour in 0..3 -> "深夜"
            hour in 4..5 -> "凌晨"
            hour in 6..8 -> "清晨"
            hour in 9..11 -> "上午"
            // Noon is the only single-hour period, so 12:00 through 12:59 all map to 中午.
            hour == 12 -> "中午"
            hour in 13..15 -> "午后"
            hour in 16..17 -> "下午"
            hour in 18..19 -> "傍晚"
            hour in 20..23 -> "晚上"
            else -> "未知时间"
        }

        // Hour and minute are each zero-padded to two digits. For example, hour 7 and minute 5
        // become "07:05".
        val formattedTime = "${hour.toString().padStart(2, '0')}:${calendar.get(Calendar.MINUTE).toString().padStart(2, '0')}"

        SeasonInfo(season, timePeriod, formattedTime)
    } catch(e: Exception) {
        defaultSeasonInfo()
    }
}

// 无法解析日期时使用的默认季节信息
private fun defaultSeasonInfo(): SeasonInfo {
    // Returned when the description is missing or unparseable. The season label contains no season
    // character, so VrImageCard falls back to theme colours and the globe icon.
    return SeasonInfo("未知季节", "未知时间", "--:--")
}
