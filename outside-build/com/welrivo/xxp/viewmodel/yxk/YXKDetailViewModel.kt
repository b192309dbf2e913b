package com.welrivo.xxp.viewmodel.yxk

import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.yxk.req.GetSchoolContactsReq
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import timber.log.Timber

/**
 * 并发获取学校QQ与微信列表，完成后更新状态。
 */
fun YXKDetailViewModel.fetchSchoolContacts(schoolId: Int) {
    // Runs in viewModelScope, so the work is cancelled when the ViewModel is cleared.
    viewModelScope.launch {

        // 请求参数，两个分支共用
        val req = GetSchoolContactsReq(schoolId)

        // 作用域：等待两个并发子任务（分叉）
        supervisorScope {
            // 分叉1：QQ（并发）
            val qqDeferred = async(Dispatchers.IO) {
                // 隔离：每支内置异常收口（不打断同级）
                val result = runCatching { apiService.getSchoolQQList(req).unwrap() }
                // Failures are only logged: business errors as warnings with code and trace,
                // anything else as errors.
                result.exceptionOrNull()?.also { e ->
                    when (e) {
                        is BizException -> Timber.w(
                            "QQ 列表业务失败 code=%d msg=%s trace=%s schoolId=%d",
                            e.code, e.message, e.traceId, schoolId
                        )
                        else -> Timber.e(e, "QQ 列表异常 schoolId=%d", schoolId)
                    }
                }
                // A failed branch yields an empty list, so the other branch's result is still
                // published.
                result.getOrElse { emptyList() }
            }

            // 分叉2：微信（并发）
            val wechatDeferred = async(Dispatchers.IO) {
                val result = runCatching { apiService.getSchoolWechatList(req).unwrap() }
                result.exceptionOrNull()?.also { e ->
                    when (e) {
                        is BizException -> Timber.w(
                            "微信列表业务失败 code=%d msg=%s trace=%s schoolId=%d",
                            e.code, e.message, e.traceId, schoolId
                        )
                        else -> Timber.e(e, "微信列表异常 schoolId=%d", schoolId)
                    }
                }
                result.getOrElse { emptyList() }
            }

            // 汇聚
            val qqList = qqDeferred.await()
            // Both results are awaited before either list is set, so the two lists update
            // together.
            val wechatList = wechatDeferred.await()

            // 更新状态
            _qqList.value = qqList
            _wechatList.value = wechatList

            Timber.d("contacts loaded schoolId=%d qq=%d wechat=%d", schoolId, qqList.size, wechatList.size)
        }
    }
}
