/*
 * Renders one card that summarises a school from a SchoolDetailResponse. The card shows the
 * avatar, name and code, three coloured tags, a collapsible description, rows for founding year,
 * transport, address and phone, and buttons for two websites. Most optional fields are unwrapped
 * with let, so a null value simply hides its element; the info rows instead fall back to a
 * placeholder row flagged isPlaceholder. Two remembered flags hold the only UI state: one lets the
 * description grow past two lines, and the other reveals contacts beyond the first address and
 * first phone. Address rows copy to the clipboard, phone rows open the dialer, and both website
 * links go through WebsiteButton.
 */
package com.welrivo.xxp.ui.yxk.sections

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material.icons.outlined.DirectionsBus
import androidx.compose.material.icons.outlined.Phone
import androidx.compose.material.icons.outlined.Place
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.welrivo.xxp.network.schoolDetial.SchoolDetailResponse
import com.welrivo.xxp.ui.yxk.openUrl
import java.time.LocalDate

/**
 * Side effects (clipboard, toast, dialer, browser) all go through the composition's LocalContext
 * rather than callbacks, so the caller only supplies the data. Both flags below are remembered
 * without a key, so they keep their values if this same card is recomposed with a different
 * schoolDetail.
 */
@Composable
fun SchoolInfoCard(schoolDetail: SchoolDetailResponse) {
    // 状态变量
    var expanded by remember { mutableStateOf(false) } //展开更多信息
    // This flag is only read when there is at least one extra address or phone, because the toggle
    // text and the extra rows are not composed otherwise.
    var showAllContacts by remember { mutableStateOf(false) }//展开更多联系信息

    // 获取当前上下文
    val context = LocalContext.current

    // 自定义颜色
    val colorFirst = Color(0xFF4CAF50)
    // The colours form a ranking shared by all three tags: colorFirst marks the top case,
    // colorSecond the next, and colorThird is the fallback for any unmatched nature or type.
    val colorSecond = Color(0xFFFF9800)
    // colorThird is also the text colour of every link-style toggle in the card, such as the
    // expand and collapse texts.
    val colorThird = Color(0xFF2196F3)
    // colorFourth is used only by the score tag, for scores below 80 or text that does not parse
    // as a number.
    val colorFourth = Color(0xFFF44336)

    // Padding is applied before shadow, so the 16dp and 8dp outer gaps stay outside the shadowed
    // area and separate stacked cards.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp)
            .shadow(4.dp, shape = RoundedCornerShape(8.dp)) //为卡片添加阴影
    ) {
        // CenterHorizontally centres the avatar, name and code. The description and info list wrap
        // themselves in their own Columns with Alignment.Start to stay left-aligned.
        Column(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 学校头像
            schoolDetail.schoolAvatar?.let {
                // Whatever schoolAvatar holds is passed straight to Coil as the model. Crop fills
                // the 80dp square before the circle clip, so a non-square image is trimmed rather
                // than squashed.
                AsyncImage(
                    model = it,
                    contentDescription = null,
                    modifier = Modifier
                        .size(80.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop
                )
            }

            // 学校名称
            schoolDetail.schoolName?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.headlineMedium.copy(fontWeight = FontWeight.Bold),
                    modifier = Modifier
                        .padding(top = 8.dp),
                    textAlign = TextAlign.Center
                )
            }

            // 学校代码
            schoolDetail.schoolCode?.let {
                // The code is shown with a prefix, so an empty but non-null code still produces a
                // line containing only the label.
                Text(
                    text = "学校代码: $it",
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
                    modifier = Modifier
                        .padding(top = 8.dp),
                    textAlign = TextAlign.Center
                )
            }

            // 学校标签：性质、类型、等级
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 学校性质标签
                schoolDetail.schoolNature?.let { nature ->
                    val natureColor = when (nature) {
                        "公办" -> colorFirst
                        "民办" -> colorSecond
                        else -> colorThird
                    }
                    // Clip comes before background so the fill follows the rounded corners, and
                    // padding comes after background so the coloured area includes the padding.
                    // For example, "公办" gets colorFirst, "民办" gets colorSecond, and any other
                    // text, including an empty string, gets colorThird.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(natureColor)
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = nature,
                            color = Color.White,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
                // The spacers are emitted whether or not their neighbouring tags exist. When
                // nature is null, the centred row therefore still begins with an 8dp gap before
                // the type tag.
                Spacer(modifier = Modifier.width(8.dp))// 间隔

                // 学校类型标签
                schoolDetail.schoolType?.let { type ->
                    val typeColor = when (type) {
                        "本科" -> colorFirst
                        "专科" -> colorSecond
                        else -> colorThird
                    }
                    // The same tag layout as above, matched on type: "本科" maps to colorFirst, "专科"
                    // to colorSecond, and anything else to colorThird.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(typeColor)
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = type,
                            color = Color.White,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
                Spacer(modifier = Modifier.width(8.dp)) // 间隔
                // 学校等级标签
                schoolDetail.schoolCscore?.let { cscore ->
                    val cscoreColor = when {
                        (cscore.toDoubleOrNull() ?: 0.0) >= 95 -> colorFirst
                        (cscore.toDoubleOrNull() ?: 0.0) >= 90 -> colorSecond
                        (cscore.toDoubleOrNull() ?: 0.0) >= 80 -> colorThird
                        else -> colorFourth
                    }
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .background(cscoreColor)
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            text = "评分 $cscore",
                            color = Color.White,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }
            }

            // 学校简介
            schoolDetail.schoolShutterNote?.let { note ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Tapping the note itself toggles the flag, so the note and the link below
                    // both change the same state. Ellipsis marks the cut only while the two-line
                    // limit applies.
                    Text(
                        text = note,
                        modifier = Modifier.clickable { expanded = !expanded },// 点击展开更多信息
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = if (expanded) Int.MAX_VALUE else 2,  // 如果未展开，最多显示两行，当expanded为true时则不再限制最大行数
                        overflow = TextOverflow.Ellipsis
                    )

                    // 展开时显示“收起”按钮，未展开时显示“查看更多”按钮
                    if (expanded) {
                        // Unlike the note's toggle, these links set the flag to a fixed value, so
                        // a fast double tap cannot leave it in the opposite state.
                        Text(
                            text = "收起",
                            style = MaterialTheme.typography.bodySmall.copy(color = colorThird),
                            modifier = Modifier
                                .padding(top = 4.dp)
                                .clickable { expanded = false }
                        )
                    } else {
                        Text(
                            text = "查看更多",
                            style = MaterialTheme.typography.bodySmall.copy(color = colorThird),
                            modifier = Modifier
                                .padding(top = 4.dp)
                                .clickable { expanded = true }
                        )
                    }
                }
            }


            // 分隔线
            Divider(
                color = MaterialTheme.colorScheme.outlineVariant,
                thickness = 1.dp,
                modifier = Modifier.padding(vertical = 8.dp)
            )

            // 学校信息列表（建校时间、交通信息、联系方式）
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.Start
            ) {
                // 建校时间，显示格式 “建校时间：1928 年 （98岁啦🎉）”
                schoolDetail.schoolCreateBy?.let { createBy -> //如果建校时间存在
                    val currentYear = LocalDate.now().year //获取当前年
                    // Text that fails toIntOrNull, such as a year with extra characters, yields an
                    // age of 0. A year equal to or later than the current one yields 0 or a
                    // negative number, and in every such case the age suffix is dropped.
                    val age = createBy.toIntOrNull()?.let { //减去建校年，得到学校已经存久
                        currentYear - it
                    } ?: 0
                    val ageText = if (age > 0) "（${age}岁啦🎉）" else "" //大于零就显示学校已存久的年，否则为空字符串
                    // The raw createBy text is printed as stored even when it is not a number. An
                    // empty string is not null, so it produces a normal row with a blank year
                    // instead of the placeholder.
                    InfoRow(Icons.Outlined.DateRange, "建校时间：$createBy 年 $ageText")
                } ?: InfoRow(Icons.Outlined.DateRange, "建校时间: 未录入", isPlaceholder = true)

                // 交通信息
                schoolDetail.schoolTraffic?.let {
                    // As with the founding year, only a null field falls back to the placeholder
                    // row. Any non-null text, even an empty one, is shown after the label.
                    InfoRow(Icons.Outlined.DirectionsBus, "交通信息: $it")
                } ?: InfoRow(
                    Icons.Outlined.DirectionsBus,
                    "交通信息: 暂无信息",
                    isPlaceholder = true
                )

                // 第一个联系方式（地址）
                schoolDetail.schoolAddrList.firstOrNull()?.let {
                    // 点击该行复制地址到剪贴板，并显示提示消息。
                    InfoRow(
                        Icons.Outlined.Place,
                        "${it.label}: ${it.address}",
                        isClickable = true,
                        onClick = {
                            val clipboard =
                                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboard.setPrimaryClip(
                                ClipData.newPlainText(
                                    "学校地址",
                                    it.address
                                )
                            )
                            Toast.makeText(context, "地址已复制", Toast.LENGTH_SHORT).show()
                        }
                    )
                } ?: InfoRow(Icons.Outlined.Place, "学校地址: 暂未录入", isPlaceholder = true)

                // 第一个招生热线
                schoolDetail.schoolTelList.firstOrNull()?.let {
                    // For phone rows a tap opens the dialer with the number filled in
                    // instead of copying. ACTION_DIAL does not place the call, so no call
                    // permission is needed.
                    InfoRow(
                        Icons.Outlined.Phone,
                        "${it.label}: ${it.tel}",
                        isClickable = true,
                        onClick = {
                            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${it.tel}"))
                            context.startActivity(intent)
                        }
                    )
                } ?: InfoRow(Icons.Outlined.Phone, "招生热线: 暂未录入", isPlaceholder = true)

                // 额外的联系方式
                val additionalAddrs = schoolDetail.schoolAddrList.drop(1)//获取多余的地址，跳过第一个元素
                // drop(1) returns an empty list for an empty or one-element list, so the extras
                // are exactly the entries not already shown above. For example, three addresses
                // and one phone give two extra addresses and no extra phones.
                val additionalTels = schoolDetail.schoolTelList.drop(1)//获取多余的热线，跳过第一个元素

                // The toggle exists only when at least one extra entry exists. Collapsing hides
                // the extra rows but keeps showAllContacts, so they reappear when the toggle is
                // shown and tapped again.
                if (additionalAddrs.isNotEmpty() || additionalTels.isNotEmpty()) { //多余的地址或热线非空
                    // “查看更多联系方式”按钮
                    Text(
                        text = if (showAllContacts) "收起联系方式" else "展开更多联系方式",
                        style = MaterialTheme.typography.bodySmall.copy(color = colorThird),
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .clickable { showAllContacts = !showAllContacts }//控制变量相反
                    )

                    // 展开显示额外的联系方式
                    if (showAllContacts) {
                        // 额外的地址
                        additionalAddrs.forEach {
                            // Each lambda captures its own list entry, so tapping a row copies
                            // that row's address under the clip label "学校地址" and then shows the
                            // short toast.
                            InfoRow(
                                Icons.Outlined.Place,
                                "${it.label}: ${it.address}",
                                isClickable = true,
                                onClick = {
                                    val clipboard =
                                        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                    clipboard.setPrimaryClip(
                                        ClipData.newPlainText(
                                            "学校地址",
                                            it.address
                                        )
                                    )
                                    Toast.makeText(context, "地址已复制", Toast.LENGTH_SHORT).show()
                                }
                            )
                        }
                        // 额外的电话:跟第一个招生热线一样
                        additionalTels.forEach {
                            // Uri.parse does not validate its input. The stored tel string,
                            // including any spaces or dashes, is handed to the dialer unchanged
                            // after the "tel:" prefix.
                            InfoRow(
                                Icons.Outlined.Phone,
                                "${it.label}: ${it.tel}",
                                isClickable = true,
                                onClick = {
                                    val intent =
                                        Intent(Intent.ACTION_DIAL, Uri.parse("tel:${it.tel}"))
                                    context.startActivity(intent)
                                }
                            )
                        }
                    }
                }
            }

            // 网站按钮行
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // 学校官网按钮
                schoolDetail.schoolHome?.let {
                    // Validity is worked out here with URLUtil.isValidUrl and passed in. A null
                    // field hides its button, while a non-null URL that fails the check still
                    // shows a disabled button. SpaceEvenly centres a lone button when only one
                    // link exists.
                    WebsiteButton("学校官网", it, isValid = URLUtil.isValidUrl(it), context = context)
                }
                // 招生官网按钮
                schoolDetail.schoolEnrolle?.let {
                    // Works the same as the homepage button, driven by schoolEnrolle.
                    WebsiteButton("招生官网", it, isValid = URLUtil.isValidUrl(it), context = context)
                }
            }
        }
    }
}

/**
 * Both enabled and the onClick guard depend on isValid, so openUrl is reached only for a URL the
 * caller has already accepted. The context is passed in rather than read from LocalContext, so the
 * caller decides which context starts the browser.
 */
@Composable
fun WebsiteButton(label: String, url: String, isValid: Boolean, context: Context) {
    Button(
        onClick = {
            if (isValid) {
                // The URL string reaches openUrl exactly as stored in the response, without
                // trimming or an added scheme.
                openUrl(context, url)
            }
        },
        enabled = isValid,
        colors = ButtonDefaults.buttonColors(
            containerColor = if (isValid) Color(0xFF448AFF) else Color(0xFF448AFF).copy(alpha = 0.5f),
            contentColor = Color.White.copy(alpha = if (isValid) 1f else 0.5f)
        ),
        shape = RoundedCornerShape(8.dp) //圆角按钮
    ) {
        // The label is the only content, so the button's width follows the label's length.
        Text(text = label)
    }
}
