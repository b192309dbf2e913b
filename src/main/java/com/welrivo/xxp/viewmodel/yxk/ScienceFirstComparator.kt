/*
 * Orders CategoryScore entries so that those named 理科 come first.
 */
package com.welrivo.xxp.viewmodel.yxk

import com.welrivo.xxp.network.schoolDetial.CategoryScore

/*******************************↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓****定制排序逻辑****↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓******************************/

    // 理科排在前面
    class ScienceFirstComparator : Comparator<CategoryScore> {
        /**
         * Arguments are swapped, so an entry named 理科 sorts before all others; the rest compare
         * equal.
         */
        override fun compare(o: CategoryScore, o1: CategoryScore): Int {
            // Booleans compare false before true: 理科 against 文科 gives compareValues(false, true),
            // a negative value, so 理科 sorts first.
            return compareValues(o1.categoryName=="理科",o.categoryName=="理科")
        }
    }
