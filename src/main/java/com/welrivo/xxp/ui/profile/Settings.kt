/*
 * Renders an ad-settings screen with four switches. Each switch holds local state seeded once from
 * stored preferences, and each toggle updates that state and writes the new value back. Three
 * switches go through SharedPreferencesManager. The fourth reads and writes the "vip_disable_ads"
 * key in the "MyAppPrefs" preferences directly and is editable only while the view model's
 * vipStatus is true. SettingSwitchItem lays out one row, and VipBadge draws the small label that
 * marks the VIP-only row.
 */
package com.welrivo.xxp.ui.profile

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.TipsAndUpdates
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import com.welrivo.xxp.utils.SharedPreferencesManager
import com.welrivo.xxp.utils.WindowUtils
import com.welrivo.xxp.viewmodel.main.MainViewModel

@Composable
fun Settings(
    navController: NavHostController,
    model: MainViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    // remember reads each preference only on first composition, so a change made elsewhere shows
    // up here only after the screen leaves and re-enters composition.
    val useAndroidId = remember { mutableStateOf(SharedPreferencesManager.isUseAndroidId(context)) }
    val personalAds = remember { mutableStateOf(SharedPreferencesManager.isEnablePersonalAds(context)) }
    val programmaticAds = remember { mutableStateOf(SharedPreferencesManager.isEnableProgrammaticAds(context)) }

    // 获取VIP状态并控制开关
    val sharedPreferences = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
    // collectAsState recomposes the screen whenever vipStatus emits, which re-evaluates isVip and
    // re-keys the effect below.
    val vipStatus = model.vipStatus.collectAsState()
    // The explicit == true means both null and false count as non-VIP, so the last switch is
    // disabled in either case.
    val isVip = vipStatus.value == true
    // This key is read and written here directly rather than through SharedPreferencesManager, so
    // every access to it uses this file name and key string.
    val disableAds = remember { mutableStateOf(sharedPreferences.getBoolean("vip_disable_ads", false)) }
    // 监听VIP状态变化，非VIP时自动关闭广告禁用
    LaunchedEffect(vipStatus.value) {
        // Only an explicit false clears the flag. With a null status the switch is disabled, but a
        // stored true stays in place.
        if (vipStatus.value == false && disableAds.value == true) {
            disableAds.value = false
            // Clearing both the state and the preference keeps the displayed switch and the stored
            // value in agreement.
            sharedPreferences.edit().putBoolean("vip_disable_ads", false).apply()
        }
    }

    // Top padding equal to the status bar height starts the content below the system bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(top = statusBarHeight)
    ) {
        Text(
            text = "广告相关设置",
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleLarge
        )

        // Each toggle sets the local state first so the switch redraws at once, then persists the
        // value with the same boolean.
        SettingSwitchItem(
            icon = Icons.Default.Fingerprint,
            title = "允许使用 Android ID",
            checked = useAndroidId.value,
            onCheckedChange = {
                useAndroidId.value = it
                SharedPreferencesManager.setUseAndroidId(context, it)
            }
        )

        SettingSwitchItem(
            icon = Icons.Default.Person,
            title = "开启个性化广告",
            checked = personalAds.value,
            onCheckedChange = {
                personalAds.value = it
                SharedPreferencesManager.setEnablePersonalAds(context, it)
            },
            description = "关闭个性化广告不会减少广告数量，但可能会看到与您兴趣无关的内容"
        )


        SettingSwitchItem(
            icon = Icons.Default.TipsAndUpdates,
            title = "开启程序化广告推荐",
            checked = programmaticAds.value,
            onCheckedChange = {
                programmaticAds.value = it
                SharedPreferencesManager.setEnableProgrammaticAds(context, it)
            }
        )


        // 非VIP时显示锁定提示
        SettingSwitchItem(
            icon = Icons.Default.Star,
            title = "启动时不显示广告",
            checked = disableAds.value,
            onCheckedChange = {
                disableAds.value = it
                sharedPreferences.edit().putBoolean("vip_disable_ads", it).apply()
            },
            description = if (isVip) null else "仅限VIP用户可用",
            enabled = isVip,
            isVipFeature = true
        )
        // 这里不需要额外的“锁”提示，因为description已经说明仅限VIP用户
    }
}

/**
 * Draws one setting row with an icon, a title, an optional VIP badge and a switch, then an
 * optional grey description and a divider. When enabled is false, the icon and title turn grey and
 * the switch ignores input.
 */
@Composable
fun SettingSwitchItem(
    icon: ImageVector,
    title: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    description: String? = null,
    enabled: Boolean = true,  // 是否可编辑
    isVipFeature: Boolean = false


) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The 32dp icon box includes 12dp of end padding. Added to the row's 16dp start
            // padding, it ends at 48dp, the inset that the description and divider use.
            Icon(
                imageVector = icon,
                contentDescription = title,
                modifier = Modifier
                    .size(32.dp)
                    .padding(end = 12.dp),
                tint = if (enabled) MaterialTheme.colorScheme.primary else Color.Gray
            )

            // weight(1f) makes the title area take all the leftover width, which pushes the switch
            // to the row's end.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = title,
                    color = if (enabled) Color.Unspecified else Color.Gray,
                    style = MaterialTheme.typography.bodyLarge
                )
                if (isVipFeature) {
                    Spacer(modifier = Modifier.width(6.dp))
                    VipBadge()  // Simple VIP badge
                }
            }
            // A disabled Switch already ignores taps; the enabled check in the lambda also blocks
            // the callback if the two flags ever disagree.
            Switch(
                checked = checked,
                onCheckedChange = { if (enabled) onCheckedChange(it) },  // 仅可编辑时响应
                enabled = enabled  // 开关禁用
            )
        }

        // A null or empty description adds no text. The VIP row passes null for VIP users, so they
        // see no description line.
        if (!description.isNullOrEmpty()) {
            // Text longer than two lines is cut off with an ellipsis.
            Text(
                text = description,
                modifier = Modifier
                    .padding(start = 48.dp, end = 16.dp, bottom = 8.dp),
                overflow = TextOverflow.Ellipsis,
                softWrap = true,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall.copy(color = Color.Gray)
            )
        }

        // The 48dp start inset lines the divider up with the title text rather than the screen
        // edge.
        HorizontalDivider(
            modifier = Modifier.padding(start = 48.dp),
            thickness = 0.5.dp,
            color = Color(0xFFEEEEEE)
        )
    }
}

/**
 * Draws a fixed gold, rounded "VIP" label. Its colors are hard-coded, so it does not follow the
 * theme.
 */
@Composable
fun VipBadge() {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(4.dp))
            .background(Color(0xFFFFD700))  // Gold color
            .padding(horizontal = 4.dp, vertical = 2.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The small bold 10sp text keeps the badge shorter than the bodyLarge title beside it.
        Text(
            text = "VIP",
            color = Color.Black,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
