/*
 * Orders category-batch entries by where their "category-batch" key sits in the given priority
 * list, earliest position first.
 */
package com.welrivo.xxp.ui.fsx

import com.welrivo.xxp.network.yxk.ScoreCategoryBatchVO

/**
 * 类别批次优先级比较器（按 priorityOrder 列表顺序排序）
 *
 * @param priorityOrder 优先级顺序列表，元素形如 "类别-批次"
 */
internal class CategoryBatchPriorityComparator(
    private val priorityOrder: List<String>
) : Comparator<ScoreCategoryBatchVO> {
    override fun compare(o1: ScoreCategoryBatchVO, o2: ScoreCategoryBatchVO): Int {
        // The key must match the list entries exactly, with category and batch joined by a single
        // hyphen.
        val key1 = "${o1.categoryName}-${o1.batchName}"
        val key2 = "${o2.categoryName}-${o2.batchName}"
        // indexOf gives -1 for a key missing from the list, so unlisted entries sort before every
        // listed one; for example, -1 against 0 compares as negative.
        val index1 = priorityOrder.indexOf(key1)
        val index2 = priorityOrder.indexOf(key2)
        return compareValues(index1, index2)
    }

}
