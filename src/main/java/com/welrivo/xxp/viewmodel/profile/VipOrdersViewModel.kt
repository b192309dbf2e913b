/*
 * Pages through the signed-in user's VIP orders, filtered by a status tab, and publishes
 * everything as one VipOrdersUiState flow. The first load and each tab change go through
 * loadFirstPage, which cancels any running request and resets paging before calling fetchOrders.
 * loadMore asks for the next page unless a load is running or the list is finished. fetchOrders
 * reads the status, page and page size from the state, then writes back the merged list, the next
 * page number and the flags.
 */
package com.welrivo.xxp.viewmodel.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.ui.profile.orders.OrderStatusTab
import com.welrivo.xxp.ui.profile.orders.VipOrdersUiState
import com.welrivo.xxp.utils.UserSession
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class VipOrdersViewModel @Inject constructor(
    private val apiService: ApiService
) : ViewModel() {

    private val _uiState = MutableStateFlow(VipOrdersUiState())
    val uiState: StateFlow<VipOrdersUiState> = _uiState.asStateFlow()

    /**
     * Holds the running page request so loadFirstPage can cancel it.
     */
    private var fetchJob: Job? = null

    init {
        loadFirstPage()
    }

    fun onTapTab(status: String) {
        // Tapping the tab that is already selected does not reload the list.
        if (status == _uiState.value.currentStatus) return
        _uiState.value = _uiState.value.copy(currentStatus = status)
        loadFirstPage()
    }

    fun loadFirstPage() {
        // A page still loading (for another tab) is cancelled, so its answer never lands here.
        fetchJob?.cancel()
        // Resetting loading to false lets fetchOrders pass its guard after a cancel.
        _uiState.value = _uiState.value.copy(
            list = emptyList(), page = 1, total = 0, finished = false,
            empty = false, errorText = "", loading = false
        )
        fetchOrders()
    }

    fun loadMore() {
        if (_uiState.value.loading || _uiState.value.finished) return
        fetchOrders()
    }

    private fun fetchOrders() {
        // Drops overlapping calls (loadFirstPage cancels the running one first); from the main
        // thread viewModelScope runs the launch body immediately, so loading is true before
        // launch returns.
        if (_uiState.value.loading) return
        val userId = UserSession.userId
        if (userId <= 0L) {
            // 未登录时不查询接口
            _uiState.value = _uiState.value.copy(loading = false, empty = true,
                errorText = "请先登录后查看订单")
            return
        }
        fetchJob = viewModelScope.launch {
            _uiState.value = _uiState.value.copy(loading = true)
            try {
                // A blank status, as on the first tab, is sent as null, so the orders are not
                // filtered.
                val statusParam = _uiState.value.currentStatus.ifBlank { null }
                val pageNo = _uiState.value.page
                val pageSize = _uiState.value.pageSize
                val resp = apiService.getMyVipOrders(userId, statusParam, pageNo, pageSize).unwrap()
                val records = resp.records ?: emptyList()
                val total = resp.total ?: 0L
                // Page 1 replaces the list; later pages append to it.
                val newList = if (_uiState.value.page == 1) records else _uiState.value.list + records
                // The list is finished once it reaches total or a page comes back short. For
                // example, with pageSize 10 and total 25, the third page holds 5 records and the
                // list reaches 25.
                val finished = newList.size >= total || records.size < _uiState.value.pageSize
                _uiState.value = _uiState.value.copy(
                    list = newList,
                    page = _uiState.value.page + 1,
                    total = total,
                    loading = false,
                    finished = finished,
                    empty = newList.isEmpty(),
                    errorText = ""
                )
            } catch (e: CancellationException) {
                // Rethrown so that a request cancelled by loadFirstPage is not reported as a
                // failure.
                throw e
            } catch (e: Exception) {
                Timber.e(e, "getMyVipOrders failed")
                // A first-page failure clears the list and shows an error. A later failure keeps
                // the loaded rows and the previous error text. The page number is not advanced, so
                // loadMore asks for the same page again.
                _uiState.value = _uiState.value.copy(
                    loading = false,
                    empty = _uiState.value.page == 1,
                    list = if (_uiState.value.page == 1) emptyList() else _uiState.value.list,
                    errorText = if (_uiState.value.page == 1) "订单加载失败，请稍后重试" else _uiState.value.errorText
                )
            }
        }
    }

    fun formatTime(ts: Long?): String {
        if (ts == null || ts <= 0L) return ""
        return try {
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(ts))
        } catch (e: Exception) { "" }
    }

    fun amountYuan(amountFen: Int?): String {
        return String.format("%.2f", (amountFen ?: 0) / 100f)
    }

    companion object {
        /**
         * These are the codes passed to onTapTab; the first tab's empty code means no status
         * filter.
         */
        val STATUS_TABS = listOf(
            OrderStatusTab("", "全部"),
            OrderStatusTab("PREPAY", "待支付"),
            OrderStatusTab("PAID", "已支付"),
            OrderStatusTab("CLOSED", "已关闭"),
            OrderStatusTab("REFUND", "已退款")
        )
    }
}
