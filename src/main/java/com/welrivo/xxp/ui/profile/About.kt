/*
 * Renders a static about screen that reads the status bar height and a version string on each
 * composition, then lays out one centred card with the app icon, name, version, a tappable link,
 * credits and thanks. The gradient outline comes from an outer Box that draws the border and clips
 * to the same rounded shape as the Card inside it. Only the link text reacts to input, and it does
 * so by handing a view intent to the system.
 */
package com.welrivo.xxp.ui.profile

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.welrivo.xxp.R
import com.welrivo.xxp.utils.AppInfoUtil
import com.welrivo.xxp.utils.WindowUtils

/**
 * 关于我们
 */
@Composable
fun About(navController: NavHostController) {
    // The context is captured once so the link's click lambda can reuse it later to start an
    // activity, and so the two utility calls below can read system and app information.
    val context = LocalContext.current
    // This height becomes top padding on the outer column, which moves the content below the
    // status bar on top of any padding the Scaffold supplies.
    val statusBarHeight = WindowUtils.getStatusBarHeight(context)
    // The result is placed straight into the version label through string interpolation, so it is
    // shown in whatever text form it converts to.
    val version = AppInfoUtil.getFullVersionInfo(context)

    // The border, the clip and the Card all share this one shape, which keeps the gradient outline
    // and the card corners matched. If any of them changes on its own, the corners no longer line
    // up.
    val cardShape = RoundedCornerShape(24.dp)
    // No start or end offsets are given, so the gradient stretches across the whole area it
    // paints, running diagonally from the top-left corner to the bottom-right.
    val brush = Brush.linearGradient(
        listOf(
            Color(0xFF448AFF),  // 蓝色
            Color(0xFF7C4DFF),  // 紫色
            Color(0xFF18FFFF)   // 青色
        )
    )
    // The Scaffold's inner padding is applied after the status bar padding, so the two insets add
    // together.
    Scaffold() { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = statusBarHeight)
                .padding(innerPadding),
            verticalArrangement = Arrangement.Center, // 垂直居中
            horizontalAlignment = Alignment.CenterHorizontally // 水平居中
        ) {
            // Modifier order matters here. The padding comes first and leaves a 16 dp margin
            // outside the border. The border then draws its 2 dp stroke along the shape, and the
            // clip trims the children to the rounded corners.
            Box(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .border(2.dp, brush, cardShape) // 应用渐变边框
                    .clip(cardShape)
            ) {
                // The 2 dp inner padding matches the border width, so the Card sits just inside
                // the gradient stroke instead of covering it. For example, widening the border to
                // 4 dp without changing this padding would let the card hide part of the stroke.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(2.dp),
                    shape = cardShape
                    , elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
                ) {
                    // The card wraps its height and the outer column centres it vertically, so
                    // shorter content appears in the middle of the screen.
                    Column(
                        modifier = Modifier
                            .padding(24.dp)
                            .fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // App 图标
                        Image(
                            painter = painterResource(id = R.drawable.xxp),
                            contentDescription = "App Icon",
                            modifier = Modifier.size(96.dp)
                        )

                        Spacer(modifier = Modifier.height(12.dp))

                        // App 名称
                        Text(
                            text = "校小评",
                            style = MaterialTheme.typography.headlineSmall,
                            modifier = Modifier.padding(bottom = 16.dp)
                        )

                        // 版本信息
                        Text(
                            text = "版本：${version}",
                            style = MaterialTheme.typography.bodyMedium
                        )

                        Spacer(modifier = Modifier.height(12.dp))

                        // 官网链接
                        Text(
                            text = "官网：xxp.example",
                            style = MaterialTheme.typography.bodyLarge,
                            color = Color(0xFF448AFF),  // 蓝色
                            textDecoration = TextDecoration.Underline,
                            modifier = Modifier
                                .padding(8.dp)
                                .clickable {
                                    // Tapping the link builds a view intent for the web address
                                    // and lets the system choose which app opens it.
                                    context.startActivity(
                                        Intent(Intent.ACTION_VIEW, Uri.parse("https://xxp.example"))
                                    )
                                }
                        )

                        // The static lines that follow use the same 8 dp padding as the link,
                        // which keeps the gaps between entries even.
                        Text(
                            text = "开发：示例软件科技有限公司",
                            style = MaterialTheme.typography.bodyLarge,
                            modifier = Modifier.padding(8.dp)
                        )

                        Text(
                            text = "地址：示例省示例市示例路1号",
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.padding(8.dp)
                        )

                        Text(
                            text = "ICP备案号：示ICP备0000000000号",
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.padding(8.dp)
                        )

                        // This larger gap separates the company details from the celebration row
                        // and the credits section below it.
                        Spacer(modifier = Modifier.height(24.dp))

                        // 庆祝表情
                        Text(
                            text = "\u2B50 \u2B50 \uD83C\uDF1F \u2B50 \u2B50",
                            fontSize = 24.sp,
                            modifier = Modifier.padding(bottom = 16.dp)
                        )

                        // 鸣谢标题
                        Text(
                            text = "鸣谢名单",
                            style = MaterialTheme.typography.headlineSmall,
                            modifier = Modifier.padding(bottom = 8.dp)
                        )

                        // 鸣谢姓名
                        Text(
                            text = "*甲、乙*丙、丁*戊、己*庚、辛*壬、癸*子、丑*寅",
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.padding(8.dp)
                        )

                        // This thanks line is the last item in the column. Its 8 dp padding plus
                        // the column's 24 dp padding sets the space above the card's bottom edge.
                        Text(
                            text = "感谢你们的支持，才成就了“校小评”App",
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.padding(8.dp)
                        )
                    }
                }
            }
        }
    }
}
