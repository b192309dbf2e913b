/*
 * Orders RankResult entries by year, newest first.
 */
package com.welrivo.xxp.ui.lqyc

import com.welrivo.xxp.network.lqyc.RankResult

class RankResultYearComparator : Comparator<RankResult> {
    override fun compare(a: RankResult, b: RankResult): Int {
        // Passing b before a reverses the natural ascending order.
        return compareValues(b.year, a.year)
    }
}
