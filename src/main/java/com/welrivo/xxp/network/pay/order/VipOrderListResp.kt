/*
 * One page of VIP order records with paging totals; every field is nullable.
 */
package com.welrivo.xxp.network.pay.order

data class VipOrderListResp(
    val records: List<VipOrderItemResp>?,
    val total: Long?,
    val page: Int?,
    val pageSize: Int?
)
