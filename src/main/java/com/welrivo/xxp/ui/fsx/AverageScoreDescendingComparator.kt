/*
 * Orders group scores by average score, highest first.
 */
package com.welrivo.xxp.ui.fsx

import com.welrivo.xxp.network.yxk.GroupScoreVO

/**
 * 平均分降序比较器（平均分为空时按 0 计）
 */
internal class AverageScoreDescendingComparator : Comparator<GroupScoreVO> {
    /**
     * Operands are swapped so larger averages come first, and a null average counts as 0, so it
     * ties with an actual 0.
     */
    override fun compare(
        o1: GroupScoreVO,
        o2: GroupScoreVO
    ): Int = compareValues(o2.averageScore ?: 0, o1.averageScore ?: 0)
}
