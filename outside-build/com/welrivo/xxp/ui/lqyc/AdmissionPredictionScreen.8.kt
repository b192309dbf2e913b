package com.welrivo.xxp.ui.lqyc

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.welrivo.xxp.network.lqyc.RecommendedSchool
import com.welrivo.xxp.network.yxk.SchoolVrGroup

// This file is an excerpt of a larger file. It shows part of the top-level functions: the
// expandable content of a school card and its group toggle. Members used here and declared elsewhere:
// @Composable fun GroupTable(list: List<AdmissionGroup>, map: Map<Int, Boolean>, integer: Int?)
@Composable
fun ExpandableSchoolCard(
    school: RecommendedSchool,
    onSchoolClick: (String,String) -> Unit = { _, _ -> }, // 传递 schoolCode 和 schoolName
    vrSchoolMap: List<SchoolVrGroup>  // 传入 VR 学校列表
) {
    val expanded = remember { mutableStateOf(false) }
    val isExpanded = expanded.value
    // Keyed by group id, so groups sharing an id share one expanded flag.
    val groupExpanded = remember { mutableStateMapOf<Int, Boolean>() } // 每组展开状态
    // Null when the school has no groups. It is handed to GroupTable as the group to show open by
    // default.
    val firstGroupId = school.groups.firstOrNull()?.id
    Card(
        modifier = Modifier.fillMaxWidth(),
        elevation = CardDefaults.cardElevation(4.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    ) {
        Column(modifier = Modifier.padding(12.dp)) {

            // 标题行
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "🏫 ${school.schoolName}（${school.schoolCode}）",
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.weight(1f)
                )
            if(isExpanded){// 仅展开时显示 VR 图标
                // Only the first entry with a matching schoolCode is used. If there is no match,
                // or vrImages is null, the count shows 0.
                val schoolVrGroup = vrSchoolMap.firstOrNull { it.schoolCode == school.schoolCode }
                val vrSize = schoolVrGroup?.vrImages?.size ?: 0

                // The whole icon-and-count column is the tap target. It reports both code and name
                // so the caller can open that school's VR images.
                Column(
                    modifier = Modifier
                        .padding(start = 8.dp, end = 4.dp)
                        .clickable { onSchoolClick(school.schoolCode,school.schoolName) },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(
                        imageVector = Icons.Default.Visibility,
                        contentDescription = "查看VR图",
                        tint = Color(0xFF448AFF),
                        modifier = Modifier.size(20.dp)
                    )
                    Text(
                        text = "共${vrSize}张",
                        style = MaterialTheme.typography.bodySmall,
                        fontSize = 10.sp,
                        color = Color.Gray
                    )
                }
            }
            }

            Text(
                text = "推荐等级：${school.tag}",
                style = MaterialTheme.typography.bodySmall,
                color = Color.Gray
            )

            AnimatedVisibility(visible = expanded.value) {
                Column {
                    Spacer(Modifier.height(8.dp))
                    // Groups with no entry in groupExpanded count as collapsed. On an empty group
                    // list, all() returns true, so the button reads "收起全部组" and clicking it
                    // changes nothing. Example: with 3 groups and 2 set to true, this is false.
                    val allExpanded = school.groups.all { groupExpanded[it.id] == true }

                    // “展开/收起全部组”按钮
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Sets every group to the same value. A mixed state therefore becomes all
                        // expanded on the first click.
                        TextButton(
                            onClick = {
                                school.groups.forEach { group ->
                                    groupExpanded[group.id] = !allExpanded
                                }
                            }
                        ) {
                            Text(if (allExpanded) "收起全部组" else "展开全部组")
                        }
                    }

                    // 默认展开第一组
                    GroupTable(
                        school.groups,
                        groupExpanded,
                        firstGroupId
                    )
                }
            }
        }
    }
}
