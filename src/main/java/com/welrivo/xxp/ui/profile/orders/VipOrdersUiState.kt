/*
 * Holds the state of a paged VIP order list: the selected status filter, the loaded orders, page
 * number and size, total count, and loading, finished, empty and error indicators.
 */
package com.welrivo.xxp.ui.profile.orders

import com.welrivo.xxp.network.pay.order.VipOrderItemResp

data class VipOrdersUiState(
    val currentStatus: String = "",
    val list: List<VipOrderItemResp> = emptyList(),
    val page: Int = 1,
    val pageSize: Int = 10,
    val total: Long = 0,
    val loading: Boolean = false,
    val finished: Boolean = false,
    val empty: Boolean = false,
    val errorText: String = ""
)
