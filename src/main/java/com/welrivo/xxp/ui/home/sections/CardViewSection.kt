/*
 * Lays out the home menu as a grid of gradient cards that sized itself to the screen width, and
 * maps file type labels to tag colors. CardViewSection calls BreadcrumbNavigation, then uses the
 * current width in dp to pick the column count, spacing, card height and icon size, all from the
 * same 600 and 840 breakpoints. It chunks the nine card entries into rows, pads a short last row
 * with empty weighted boxes, and on a click sends each card to a route chosen by its label.
 * fileTagColor stands alone and reads the theme only for its fallback.
 */
package com.welrivo.xxp.ui.home.sections

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.welrivo.xxp.R

/**
 * Every card's route is keyed on its display label, so renaming a label in the list needs the same
 * change in the click dispatcher, or that card stops navigating.
 */
@Composable
fun CardViewSection(navController: NavHostController) {
    // The breadcrumb is a sibling of the Column below, not inside it, so the caller's layout
    // decides how the two are stacked.
    BreadcrumbNavigation(routeTitles = "主页 / 主菜单")

    // 数据列表（文本 + 图标 + 渐变）
    val cards = listOf(
        Triple("院校库", R.drawable.town_hall, Brush.horizontalGradient(listOf(Color(0xFFFFEB3B), Color(0xFFFF9800)))),
        Triple("专业库", R.drawable.professional_hexagon, Brush.horizontalGradient(listOf(Color(0xFF00B2F8), Color(0xFF016AEA)))),
        Triple("分数线", R.drawable.chart_line, Brush.horizontalGradient(listOf(Color(0xFF00B2F8), Color(0xFF016AEA)))),
        Triple("招生计划", R.drawable.send, Brush.horizontalGradient(listOf(Color(0xFF8BE535), Color(0xFF3FD363)))),
        Triple("校园实景🔥", R.drawable.simulation, Brush.horizontalGradient(listOf(Color(0xFF8BE535), Color(0xFF3FD363)))),
        Triple("录取查询", R.drawable.person_check, Brush.horizontalGradient(listOf(Color(0xFF8BE535), Color(0xFF3FD363)))),
        Triple("专业兴趣", R.drawable.thumb_up_outline, Brush.horizontalGradient(listOf(Color(0xFFF33745), Color(0xFFED0783)))),
        Triple("录取预测🔥", R.drawable.new_box, Brush.horizontalGradient(listOf(Color(0xFFF33745), Color(0xFFED0783)))),
        Triple("政策文件", R.drawable.book_open_blank_variant, Brush.horizontalGradient(listOf(Color(0xFFF33745), Color(0xFFED0783))))
    )

    // 核心自适应计算（基于屏幕宽度）
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    // Example: a 411dp phone is below 600, so 3 columns give rows of 3, 3 and 3; at 700dp, 4
    // columns give 4, 4 and 1; at 900dp, 5 columns give 5 and 4.
    val columns = when {
        screenWidth < 600.dp -> 3 // 小屏：3列
        screenWidth < 840.dp -> 4 // 中屏：4列
        else -> 5 // 大屏：5列
    }
    // This one value is used twice: as the horizontal gap inside each Row and as the vertical
    // Spacer after every row.
    val cardSpacing = when {
        screenWidth < 600.dp -> 8.dp
        screenWidth < 840.dp -> 12.dp
        else -> 16.dp
    }
    // 卡片高度按屏幕宽度自适应
    val cardHeight = when {
        // Height tiers follow the same breakpoints as the column count, so a width between 600 and
        // 839dp gets 4 columns and 120dp together.
        screenWidth < 600.dp -> 100.dp
        screenWidth < 840.dp -> 120.dp
        else -> 140.dp
    }
    // 图标尺寸按宽度自适应（避免小屏图标太大、大屏太小）
    val iconSize = when {
        // A 24, 32 or 40dp icon is paired with the matching tier above, so a 700dp screen gets
        // 32dp icons.
        screenWidth < 600.dp -> 24.dp
        screenWidth < 840.dp -> 32.dp
        else -> 40.dp
    }

    // The 16dp outer padding is fixed and does not scale with the spacing tiers.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {
        // 按列数分割成行（每行 N 个卡片）
        cards.chunked(columns).forEach { rowCards ->
            // 每行用 Row 显示，平分宽度
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(cardSpacing), // 列间距
                verticalAlignment = Alignment.Top
            ) {
                // Each Triple is destructured into label, drawable id and brush. The click handler
                // matches the label in a when with no else, so a label with no branch does
                // nothing. Labels include the emoji, so the branch strings must include it too.
                rowCards.forEach { (text, iconRes, gradient) ->
                    // 卡片尺寸：宽度自适应列数，高度按屏幕宽度
                    Card(
                        modifier = Modifier
                            .weight(1f) // 平分行宽度
                            .aspectRatio(1.5f)
                            .height(cardHeight)
                            .shadow(8.dp, MaterialTheme.shapes.medium)
                            .clickable {
                                // 使用 when 表达式匹配路由
                                when (text) {
                                    "院校库" -> navController.navigate("yxk")
                                    "专业库" -> navController.navigate("zyk")
                                    "分数线" -> navController.navigate("fsx")
                                    "招生计划" -> navController.navigate("zsjh")
                                    "校园实景🔥" -> navController.navigate("xysj")
                                    "录取查询" -> navController.navigate("lqcx")
                                    "专业兴趣" -> navController.navigate("zyxq")
                                    "录取预测🔥" -> navController.navigate("lqyc")
                                    "政策文件" -> navController.navigate("zcwj")
                                }
                            },
                        shape = MaterialTheme.shapes.medium,
                        colors = CardDefaults.cardColors(
                            containerColor = Color.Transparent
                        )
                    ) {
                        // The card container is transparent, so what shows comes from the layers
                        // in this Box. Later Box children draw over earlier ones, so the content
                        // sits on top of GradientBackground.
                        Box(modifier = Modifier.fillMaxSize()) {
                            // 渐变背景
                            GradientBackground(gradient)
                            // 内容层
                            Box(
                                modifier = Modifier.fillMaxSize().padding(8.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                // Icon and text are centred as a group; the text takes 90 percent
                                // of the padded width so long labels wrap inside the card.
                                Column(
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.Center
                                ) {
                                    // 图标（按宽度自适应大小）
                                    Icon(
                                        painter = painterResource(id = iconRes),
                                        contentDescription = null,
                                        modifier = Modifier.size(iconSize),
                                        tint = Color.White
                                    )
                                    // The 8dp gap is fixed, unlike the icon size, so small cards
                                    // keep the same icon-to-text distance.
                                    Spacer(modifier = Modifier.height(8.dp))
                                    // 文字（居中显示）
                                    Text(
                                        text = text,
                                        modifier = Modifier.fillMaxWidth(0.9f),
                                        color = Color.White,
                                        textAlign = TextAlign.Center,
                                        style = MaterialTheme.typography.bodyLarge
                                    )
                                }
                            }
                        }
                    }
                }
                // 处理最后一行卡片不足的情况：补空 Box 占位（避免卡片被拉伸）
                if (rowCards.size < columns) {
                    // Example: with 4 columns the last row holds one card, so 3 empty boxes with
                    // weight 1 keep that card at a quarter of the row width rather than stretching
                    // it across the whole row.
                    repeat(columns - rowCards.size) {
                        Box(modifier = Modifier.weight(1f)) // 空占位
                    }
                }
            }
            // This runs after every row, the last one included, so the grid ends with one extra
            // gap of cardSpacing.
            Spacer(modifier = Modifier.height(cardSpacing)) // 行间距
        }
    }
}

/**
 * Marked composable because the fallback reads MaterialTheme.colorScheme, which only resolves
 * inside composition.
 */
@Composable
fun fileTagColor(type: String): Color {
    // Matching ignores case: "PDF" and "pdf" both give red. Any other value, empty included, falls
    // back to the theme's primary color.
    return when (type.lowercase()) {
        "pdf" -> Color(0xFFD32F2F)      // 红色
        "word" -> Color(0xFF448AFF)     // 蓝色
        "excel" -> Color(0xFF43A047)    // 绿色
        "ppt" -> Color(0xFFF57C00)      // 橙色
        else -> MaterialTheme.colorScheme.primary
    }
}
