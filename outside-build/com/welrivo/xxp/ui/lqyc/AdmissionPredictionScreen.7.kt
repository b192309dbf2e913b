package com.welrivo.xxp.ui.lqyc

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welrivo.xxp.network.lqyc.RecommendedSchool
import com.welrivo.xxp.network.yxk.SchoolVrGroup

@Composable
fun RecommendationByLevel(schools:List<RecommendedSchool>,vrImageList:List<SchoolVrGroup>,userScore:Int?,onVrClick:(String, String) -> Unit){
    val levelOrder= listOf("冲刺","稳妥","保底")

    // Grouping follows levelOrder, so sections always appear as 冲刺, 稳妥, 保底 whatever the input
    // order. Schools with any other tag are never shown. The grouping is recomputed only when the
    // schools list changes.
    val grouped = remember(schools) {
        levelOrder.associateWith { lvl ->
            schools.filter { it.tag == lvl }
        }
    }

    grouped.forEach { (level, list) ->
        if (list.isEmpty()) return@forEach

        Text(
            text =  "🎯 $level 推荐",
            style = MaterialTheme.typography.titleLarge,
            modifier = Modifier.padding(vertical = 8.dp)
        )

        list.forEach { school ->
            ExpandableSchoolCard(school,vrImageList,onVrClick,userScore)
            Spacer(Modifier.height(2.dp))
        }
    }
}


// ----------------------------------
// 可展开的院校卡片，点击切换展开状态
// ----------------------------------
@Composable
fun ExpandableSchoolCard(
    school: RecommendedSchool,
    vrImageList: List<SchoolVrGroup>,
    onVrClick: (String, String) -> Unit,
    userScore: Int?
) {
    // Cards are emitted without key(), so this state and matchedMajors stay tied to the card's
    // position in the list, not to the school. Each card starts collapsed.
    var isExpanded by remember { mutableStateOf(false) }
    // Held here rather than in MajorList so matches survive collapsing, since AnimatedVisibility
    // drops MajorList once hidden.
    val matchedMajors = remember { mutableStateMapOf<Int, Int?>() }

    val vrAvailable = vrImageList.any { it.schoolCode == school.schoolCode }

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clickable { isExpanded = !isExpanded },
        shape = RoundedCornerShape(12.dp),
        elevation = CardDefaults.cardElevation(4.dp)
    ) {
        ExpandableSchoolCardContent(
            school, isExpanded, vrAvailable, vrImageList,
            onVrClick, matchedMajors, userScore
        )
    }
}

@Composable
fun ExpandableSchoolCardContent(
    school: RecommendedSchool,
    isExpanded: Boolean,
    vrAvailable: Boolean,
    vrImageList: List<SchoolVrGroup>,
    onVrClick: (String, String) -> Unit,
    matchedMajors: SnapshotStateMap<Int, Int?>,
    userScore: Int?
) {

    // High stiffness keeps the card's height change quick while the major list expands or
    // collapses.
    Column(Modifier.animateContentSize(spring(stiffness = Spring.StiffnessHigh))) {
        SchoolHeader(school, vrAvailable, vrImageList, onVrClick)

        AnimatedVisibility(isExpanded) {
            MajorList(school, matchedMajors)
        }
    }
}
