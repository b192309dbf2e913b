/*
 * Orders yearly score records by year, newest first, by swapping the operands given to
 * compareValues.
 */
package com.welrivo.xxp.ui.fsx

import com.welrivo.xxp.network.yxk.YearlyScoreVO

/**
 * 年份降序比较器（用于排序）
 */
internal class YearDescendingComparator : Comparator<YearlyScoreVO> {
    override fun compare(
        o1: YearlyScoreVO,
        o2: YearlyScoreVO
    ): Int = compareValues(o2.year, o1.year)

}
