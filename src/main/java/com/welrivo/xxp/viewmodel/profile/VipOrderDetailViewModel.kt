/*
 * Loads one VIP order's detail for the signed-in user and exposes the result, a loading flag and
 * an error text as state flows. The order number comes from the saved-state argument "outTradeNo"
 * and the user id from UserSession. Loading starts in init, and loadDetail can be called again to
 * retry.
 */
package com.welrivo.xxp.viewmodel.profile

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.pay.order.VipOrderDetailResp
import com.welrivo.xxp.utils.UserSession
import dagger.hilt.android.lifecycle.HiltViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class VipOrderDetailViewModel @Inject constructor(
    private val apiService: ApiService,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Read once; a missing argument becomes an empty string, which loadDetail rejects.
     */
    private val outTradeNo: String = savedStateHandle["outTradeNo"] ?: ""

    private val _detail = MutableStateFlow<VipOrderDetailResp?>(null)
    val detail: StateFlow<VipOrderDetailResp?> = _detail.asStateFlow()

    /**
     * Starts true so the screen shows progress before the first request finishes.
     */
    private val _loading = MutableStateFlow(true)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    private val _error = MutableStateFlow("")
    val error: StateFlow<String> = _error.asStateFlow()

    init {
        loadDetail()
    }

    fun loadDetail() {
        val userId = UserSession.userId
        // With no signed-in user or no order number, no request is sent: loading is cleared and a
        // fixed message is set.
        if (userId <= 0L || outTradeNo.isBlank()) {
            _loading.value = false
            _error.value = "订单参数无效"
            return
        }
        viewModelScope.launch {
            _loading.value = true
            // Clearing the error lets a retry drop the old failure text; the earlier detail is
            // kept.
            _error.value = ""
            try {
                val resp = apiService.getVipOrderDetail(userId, outTradeNo)
                _detail.value = resp.unwrap()
            } catch (e: Exception) {
                // The exception's message becomes the error text, with a fixed fallback when it
                // has none.
                _error.value = e.message ?: "订单详情加载失败"
            } finally {
                _loading.value = false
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
        // Divides fen by 100, so 1999 gives "19.99" and null gives "0.00".
        return String.format("%.2f", (amountFen ?: 0) / 100f)
    }
}
