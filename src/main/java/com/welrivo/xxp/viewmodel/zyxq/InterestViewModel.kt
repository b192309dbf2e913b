/*
 * Runs an interest questionnaire whose state Compose can observe. loadQuestions fills questions,
 * either from a SharedPreferences cache under one day old or from the network, in which case it
 * refreshes the cache. Each selectOption records one answer in answers and moves currentIndex
 * forward. The answer to the last question instead starts a chain of three calls: submit the
 * answers, finish the evaluation, then fetch result. questions must be loaded before any
 * selection, because selectOption indexes into it directly.
 */
package com.welrivo.xxp.viewmodel.zyxq

import dagger.hilt.android.lifecycle.HiltViewModel
import android.app.Application
import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.welrivo.xxp.network.base.ApiService
import com.welrivo.xxp.network.base.BizException
import com.welrivo.xxp.network.base.ensureOk
import com.welrivo.xxp.network.base.unwrap
import com.welrivo.xxp.network.zyk.req.FinishInterestEvaluationReq
import com.welrivo.xxp.network.zyxq.InterestOption
import com.welrivo.xxp.network.zyxq.InterestQuestion
import com.welrivo.xxp.network.zyxq.InterestResult
import com.welrivo.xxp.network.zyxq.SubmitRequest
import com.welrivo.xxp.network.zyxq.UserInterestAnswer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class InterestViewModel @Inject constructor(
    private val apiService: ApiService,
    application: Application
) : AndroidViewModel(application) {

    var questions by mutableStateOf(listOf<InterestQuestion>())
        private set
    var currentIndex by mutableStateOf(0)
        private set

    var result by mutableStateOf<InterestResult?>(null)
        private set

    var isSubmitting by mutableStateOf(false)
        private set

    private val answers = mutableListOf<UserInterestAnswer>()
    /**
     * Read on first use and then kept. A missing "id" gives 0, which makes
     * submitAnswersAndSummarize stop before any network call.
     */
    private val userId: Int by lazy {
        getApplication<Application>().getSharedPreferences(
            "MyAppPrefs",
            Context.MODE_PRIVATE
        ).getLong("id", 0L).toInt()
    }

    // ====== 缓存相关 ======
    private val prefs = application.getSharedPreferences("InterestPrefs", Context.MODE_PRIVATE)
    private val cacheKey = "cached_interest_questions"
    private val cacheTimeKey = "cached_interest_questions_time"
    private val gson = Gson()

    private fun isCacheValid(): Boolean {
        val last = prefs.getLong(cacheTimeKey, 0L)
        // A missing timestamp reads as 0, so the difference is huge and the cache counts as stale.
        // An entry written 23 hours ago passes, and one written 25 hours ago does not.
        return System.currentTimeMillis() - last <= 86_400_000L // 1天
    }

    fun loadQuestions() {
        viewModelScope.launch {
            try {
                // A fresh timestamp with missing or empty JSON falls through to the network load.
                if (isCacheValid()) {
                    val cacheJson = prefs.getString(cacheKey, null)
                    if (!cacheJson.isNullOrEmpty()) {
                        val type = object : TypeToken<List<InterestQuestion>>() {}.type
                        questions = gson.fromJson(cacheJson, type)
                        Timber.d("题库已从缓存加载 size=%d", questions.size)
                        return@launch
                    }
                }
                // Any exception here or in the cache parse ends in the catches below, and
                // questions keeps its previous value.
                val data = unwrap(apiService.getInterestQuestions())
                questions = data
                // The JSON and its timestamp are written in one edit, so the age check always
                // refers to the stored list.
                prefs.edit()
                    .putString(cacheKey, gson.toJson(data))
                    .putLong(cacheTimeKey, System.currentTimeMillis())
                    .apply()
                Timber.d("题库已从网络加载并缓存 size=%d", data.size)
            } catch (e: BizException) {
                Timber.w("加载题库业务失败 code=%d msg=%s trace=%s", e.code, e.message, e.traceId)
            } catch (e: Exception) {
                Timber.e(e, "加载题库异常")
            }
        }
    }

    fun selectOption(option: InterestOption) {
        // A tap while the answers are being sent is ignored.
        if (isSubmitting) return
        // Throws if questions is still empty or the index is out of range.
        val current = questions[currentIndex]
        // A question answered again (the last one, after a failed submission) keeps only its
        // newest answer.
        answers.removeAll { it.questionId == current.id }
        answers.add(
            UserInterestAnswer(
                userId = userId,
                questionId = current.id,
                selectedOptionId = option.id,
                typeCode = option.typeCode
            )
        )
        // With 3 questions, answers at index 0 and 1 advance. The answer at index 2 submits and
        // leaves currentIndex at 2, so after a failure a new tap re-answers the last question and
        // submits again.
        if (currentIndex + 1 < questions.size) {
            currentIndex++
        } else {
            submitAnswersAndSummarize()
        }
    }

    private fun submitAnswersAndSummarize() {
        viewModelScope.launch {
            // This check runs before isSubmitting is set, so an invalid user leaves the flag false
            // and nothing is sent.
            if (userId <= 0) {
                Timber.e("interest aborted: invalid userId=%d", userId)
                return@launch
            }
            isSubmitting = true
            try {
                // The calls run in order. A failure in any of them skips the rest, and result
                // stays null.
                ensureOk(apiService.submitInterestAnswers(SubmitRequest(userId, answers)))
                Timber.d("interest submit ok userId=%d", userId)
                ensureOk(apiService.finishInterestEvaluation(FinishInterestEvaluationReq(userId)))
                Timber.d("interest finish ok userId=%d", userId)
                result = unwrap(apiService.getInterestResult(userId))
                Timber.d("interest result ok userId=%d", userId)
            } catch (e: BizException) {
                Timber.w("interest flow biz fail code=%d msg=%s trace=%s userId=%d",
                    e.code, e.message, e.traceId, userId)
            } catch (e: Exception) {
                Timber.e(e, "interest flow exception userId=%d", userId)
            } finally {
                // Cleared on success and on failure alike, which re-enables selectOption for a
                // retry.
                isSubmitting = false
            }
        }
    }
}
