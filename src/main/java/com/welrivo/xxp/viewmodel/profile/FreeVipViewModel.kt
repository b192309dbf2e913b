/*
 * Lets a user earn VIP by watching rewarded video ads through TTAdSdk, then records the grant on
 * the server. loadRewardAd builds the slot and requests an ad. The cached callback passes the ad
 * to showRewardAD, which checks that it is ready, attaches an interaction listener and shows it.
 * Verified reward callbacks, counted in adRewardCount across ads, call grantVipReward. That method
 * reads the stored user, calls makeVip and then getUserProfile, saves the refreshed profile and
 * publishes the outcome through vipRewardState.
 */
package com.welrivo.xxp.viewmodel.profile

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizCodes
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.ensureOk
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.profile.VipRewardState
import com.welrivo.xxp.network.reponse.LoginResponse
import com.welrivo.xxp.network.request.VipRequest
import com.welrivo.xxp.utils.event.GlobalEventBus
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * 免费获取VIP的ViewModel
 */
@HiltViewModel
class FreeVipViewModel @Inject constructor(
    private val apiService: ApiService,
) : ViewModel() {

    /**
     * Starts as Idle. grantVipReward moves it to Loading and then to Success or Error, but a
     * missing user or a bad id sets Error directly, without Loading first.
     */
    private val _vipRewardState = MutableStateFlow<VipRewardState>(VipRewardState.Idle)
    val vipRewardState: StateFlow<VipRewardState> = _vipRewardState

    // 构建激励广告 AdSlot
    fun buildRewardAdslot(): AdSlot {
        // A new slot is built for every load, with mediation sound left unmuted.
        return AdSlot.Builder()
            .setCodeId("YOUR_REWARD_AD_CODE_ID")
            .setOrientation(1) // 竖屏
            .setMediationAdSlot(
                MediationAdSlot.Builder()
                    .setMuted(false)
                    .build()
            )
            .build()
    }

    /**
     * 加载广告
     */
    fun loadRewardAd(act: Activity) {
        // The activity given here is captured by the listener and later passed to showRewardAD as
        // its context.
        TTAdSdk.getAdManager().createAdNative(act).loadRewardVideoAd(
            buildRewardAdslot(),
            object : TTAdNative.RewardVideoAdListener {
                // A load error publishes no state and shows nothing.
                override fun onError(
                    code: Int,
                    message: String?,
                ) {
                }

                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                }

                override fun onRewardVideoCached() {
                }

                // Showing starts from this cached callback, not from onRewardVideoAdLoad.
                override fun onRewardVideoCached(ttRewardVideoAd: TTRewardVideoAd?) {
                    showRewardAD(act, ttRewardVideoAd)
                }
            })
    }


    /**
     * Counts verified rewards across every ad this ViewModel shows. Only the step to exactly 2
     * triggers a grant, and the count goes back to 0 only when a verification fails.
     */
    var adRewardCount = 0

    /**
     * 展示广告
     */
    fun showRewardAD(context: Context, ttRewardVideoAd: TTRewardVideoAd?) {
        // A null ad returns quietly, without logging.
        if (ttRewardVideoAd == null) {
            return
        }
        // If mediation reports the ad is not ready, it is skipped and only logged.
        if (!ttRewardVideoAd.mediationManager.isReady()) {
            Log.d("FreeVipViewModel", "RewardVideo 未准备好")
            return
        }
        // The listener is attached before showRewardVideoAd is called, so the show and reward
        // callbacks reach it.
        ttRewardVideoAd.setRewardAdInteractionListener(object :
            TTRewardVideoAd.RewardAdInteractionListener {
            override fun onAdShow() {
                Log.d("FreeVipViewModel", "广告展示")
                // 奖励广告一旦展示成功，即可获取本次奖励广告的ecpm
                val ecpmInfoBundle: MediationAdEcpmInfo? =
                    ttRewardVideoAd.mediationManager.getShowEcpm()
                // getShowEcpm may return null, and then only the show itself is logged.
                if (ecpmInfoBundle != null) {
                    Log.d(
                        "FreeVipViewModel",
                        "展示价格：" + ecpmInfoBundle.ecpm + ", SDK：" + ecpmInfoBundle.sdkName + ", Slot：" + ecpmInfoBundle.slotId
                    )
                }
            }

            override fun onAdVideoBarClick() {
                Log.d("FreeVipViewModel", "广告点击")
            }

            override fun onAdClose() {
                Log.d("FreeVipViewModel", "广告关闭")
            }
            override fun onVideoComplete() {
                Log.d("FreeVipViewModel", "广告播放完成")
            }
            override fun onVideoError() {
                Log.d("FreeVipViewModel", "广告播放错误")
            }

            // 旧版奖励回调
            override fun onRewardVerify(
                rewardVerify: Boolean,
                rewardAmount: Int,
                rewardName: String?,
                code: Int,
                msg: String?,
            ) {
                Log.d(
                    "FreeVipViewModel",
                    "onRewardVerify(旧回调): $rewardVerify, $rewardAmount, $rewardName"
                )
                // Here a single verified reward calls grantVipReward straight away, without using
                // adRewardCount.
                if (rewardVerify){
                    grantVipReward(context)
                }
            }

            override fun onSkippedVideo() {
                Log.d("FreeVipViewModel", "广告被跳过")
            }

            override fun onRewardArrived(
                rewardVerify: Boolean,
                rewardType: Int,
                rewardBundle: Bundle?,
            ) {
                // For example, two verified rewards raise the count to 1 and then 2, and the
                // second triggers the grant. If a failed verification comes between them, the
                // count drops to 0 and two more verified rewards are needed.
                if (rewardVerify) {
                    adRewardCount++
                    Log.d("FreeVipViewModel", "奖励验证通过，第 $adRewardCount 次")
                    // 重复2次给予VIP
                    if (adRewardCount == 2) {
                        grantVipReward(context)
                    }
                } else {
                    Log.d("FreeVipViewModel", "奖励验证失败")
                    // 失败重置计数
                    adRewardCount = 0
                }
            }
        })
        // The context is cast to Activity, so any other Context throws ClassCastException.
        ttRewardVideoAd.showRewardVideoAd(context as Activity)
    }


    /**
     * 领取VIP
     */
    fun grantVipReward(context: Context) {

        // Reads the same prefs file and key that are overwritten after a successful grant.
        val prefs = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
        val userInfoJson = prefs.getString("user_info", null)
        if (userInfoJson.isNullOrBlank()) {
            _vipRewardState.value = VipRewardState.Error("用户信息为空")
            return
        }

        // Parsing runs on the calling thread, before the coroutine starts and outside its try
        // block.
        val userInfo = Gson().fromJson(userInfoJson, LoginResponse::class.java)
        val userId = userInfo.id
        // An id of zero or below is rejected before any request is made.
        if (userId <= 0) {
            _vipRewardState.value = VipRewardState.Error("用户ID为空")
            return
        }

        // Every ad grant sends these same fixed order and tier values along with the user's id.
        val vipRequest =  VipRequest(userId = userId, autoRenewing = "YES", orderId = "ad_vip", tierCode = "1D")


        // The requests run in viewModelScope and are cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            try {
                _vipRewardState.value = VipRewardState.Loading

                // 1) 调用领取VIP接口
                ensureOk(apiService.makeVip(vipRequest))

                // 2) 刷新用户资料并保存到本地
                val profile = unwrap(apiService.getUserProfile(userId))
                // The refreshed profile replaces user_info, so later reads of the prefs see the
                // new VIP status.
                prefs.edit()
                    .putString("user_info", Gson().toJson(profile))
                    .apply()

                // The bus is notified after the edit, so listeners that read the prefs find the
                // updated profile.
                GlobalEventBus.notifyVipStatusChanged()

                _vipRewardState.value = VipRewardState.Success
                Timber.i("[VIP] reward success userId=%d", userId)
            } catch (e: BizException) {
                Timber.w("[VIP] reward failed (biz) code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
                // Login-related codes get a re-login message and VIP_REQUIRED gets a permission
                // message. Any other code shows the server message, or a default text when that
                // message is null or blank.
                val displayMsg = when (e.code) {
                    BizCodes.UNAUTHORIZED, BizCodes.TOKEN_INVALID, BizCodes.TOKEN_EXPIRED ->
                        "登录已失效，请重新登录"
                    BizCodes.VIP_REQUIRED ->
                        "权限不足"
                    else ->
                        e.message?.takeIf { it.isNotBlank() } ?: "发奖失败"
                }
                _vipRewardState.value = VipRewardState.Error(displayMsg)
            } catch (e: CancellationException) {
                // 协程取消异常直接抛出
                throw e
            } catch (e: Exception) {
                // Any other failure, such as a network error, ends as a generic retry message.
                // Cancellation is caught earlier and rethrown, so it never reaches this handler.
                Timber.e(e, "[VIP] reward failed (exception)")
                _vipRewardState.value = VipRewardState.Error("网络异常，请稍后重试")
            }
        }
    }

}
