package com.welrivo.xxp.ui.yxk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.welrivo.xxp.MainActivity
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.network.reponse.LoginResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream

/** J33, J34 post detail with comments and replies, J37 the square. */
@RunWith(RobolectricTestRunner::class)
class PostsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Context>()
    private val http = OkHttpClient()

    /** Calls the stub's API as the app would, with [token] as bearer; answers the envelope. */
    private fun call(path: String, body: Any, token: String? = null): JsonObject {
        val req = Request.Builder().url(TestBackend.server.baseUrl() + path)
            .post(Gson().toJson(body).toRequestBody("application/json".toMediaType()))
        token?.let { req.header("Authorization", "Bearer $it") }
        return http.newCall(req.build()).execute().use { Gson().fromJson(it.body!!.string(), JsonObject::class.java) }
    }

    /** Logs in through user/login and stores what LoginViewModel.saveUserInfo stores; answers the access token. */
    private fun login(phone: String): String {
        TestBackend.ready().addUser(phone, "demo1234")
        val r = Gson().fromJson(call("user/login", mapOf("phone" to phone, "password" to "demo1234")).get("data"), LoginResponse::class.java)
        context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit()
            .putString("access_token", "Bearer ${r.accessToken}").putString("refresh_token", r.refreshToken)
            .putString("user_info", Gson().toJson(r)).putString("vip", r.vip).putString("vip_type", r.vipType)
            .putString("vip_expiration_time", r.vipExpirationTime).putString("vip_key", r.vipKey).putLong("id", r.id).commit()
        return r.accessToken
    }

    /** Waits until [text] shows, scrolling the screen's list to it. */
    private fun waitText(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        runCatching { compose.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text, substring)) }.isSuccess
    }

    private fun launchMain() = ActivityScenario.launch<MainActivity>(
        Intent(context, MainActivity::class.java).putExtra("launch_status", "VALID")
    )

    /** Answers the system picker that [click] opens with [count] readable images. */
    private fun pickImages(scenario: ActivityScenario<MainActivity>, count: Int, click: () -> Unit) {
        click()
        scenario.onActivity { a ->
            val started = shadowOf(a).nextStartedActivityForResult
            val uris = (1..count).map { Uri.parse("content://com.welrivo.test/img$it.jpg") }
            uris.forEach { u -> shadowOf(a.contentResolver).registerInputStreamSupplier(u) { ByteArrayInputStream(ByteArray(64) { 7 }) } }
            val data = Intent().setData(uris[0])
            if (count > 1) data.clipData = android.content.ClipData.newRawUri("", uris[0]).apply { uris.drop(1).forEach { addItem(android.content.ClipData.Item(it)) } }
            shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data)
        }
    }

    private fun openSquarePost(title: String) {
        compose.onNodeWithText("广场").performClick()
        waitText(title)
        compose.onNodeWithText(title).performClick()
    }

    @Test
    fun squareShowsRandomPostsAndANonVipGetsTheVipWall() {
        login("13900070001")
        launchMain().use {
            openSquarePost("新生报到要带什么")
            waitText("需要VIP才能查看此内容")
            compose.onNodeWithText("写评论…").assertDoesNotExist()
        }
    }

    @Test
    fun vipReadsCommentsThenCommentsAndRepliesWithOnlyAnImage() {
        val phone = "13900070002"
        login(phone)
        TestBackend.server.makeVip(phone, 30)
        launchMain().use { scenario ->
            openSquarePost("计算机学院的实验室怎么样？")
            waitText("来自 桂江理工大学圈子")
            waitText("晚上能自习吗？")
            waitText("可以，带校园卡就行。", substring = true)

            compose.onNodeWithText("写评论…").performClick()
            compose.onNodeWithText("说点什么…").performTextInput("实验室设备很新")
            compose.onNodeWithText("发送").performClick()
            waitText("实验室设备很新")

            compose.onAllNodesWithText("回复").onFirst().performClick()
            pickImages(scenario, 1) { compose.onNodeWithText("添加图片").performClick() }
            compose.onNodeWithText("发送").performClick()
            waitText("：[图片]", substring = true)
        }
    }
}
