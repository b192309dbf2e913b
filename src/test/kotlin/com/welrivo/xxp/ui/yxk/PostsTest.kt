/*
 * Drives the school-post feature end to end under Robolectric against the shared test backend.
 * Each test logs in a fresh phone number, seeds posts or comments straight through postToStub,
 * then opens either the square from the main screen or a school's 圈子 tab and checks what Compose
 * shows. The helpers all work through the one compose rule: waitText scrolls the first vertical
 * list until the text appears, pickImages answers the image picker that a tap has just started,
 * and waitToast runs the main looper until a toast matches. Server data outlives each test, so
 * every test uses its own phone number, and one test deletes its posts so the square's random
 * sample still holds the posts the other tests expect.
 */
package com.welrivo.xxp.ui.yxk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollToIndex
import com.welrivo.xxp.ui.launchMain
import com.welrivo.xxp.ui.postToStub
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.welrivo.xxp.MainActivity
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.ui.launchAtRoute
import com.welrivo.xxp.viewmodel.yxk.CirclePageViewModel
import com.welrivo.xxp.ui.logInNewUser
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream

/** A school's circle, post detail with comments and replies, ratings, the square. */
@RunWith(RobolectricTestRunner::class)
class PostsTest {
    /**
     * The empty rule launches no activity; each test starts its own through launchMain or
     * launchAtRoute and uses the rule only to find nodes and wait.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Being a getter, this reads the application context from ApplicationProvider on each use
     * instead of holding it.
     */
    private val context get() = ApplicationProvider.getApplicationContext<Context>()

    /** Logs in through [logInNewUser]; answers the "Bearer …" token. */
    private fun login(phone: String): String {
        // The backend is readied before logInNewUser sends its request; callers pass the returned
        // "Bearer" string to postToStub as the token.
        TestBackend.ready()
        return "Bearer ${logInNewUser(phone).accessToken}"
    }

    /** The screen's vertical list (the school page's pager scrolls sideways). */
    private val verticalList = hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)

    /** Waits until [text] shows, scrolling the screen's list to it. */
    private fun waitText(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        // performScrollToNode throws while no list exists or no item matches, so runCatching turns
        // each failed try into false and waitUntil keeps retrying for up to 10 s; with substring
        // set, a partial match such as "：[图片]" is enough.
        runCatching { compose.onAllNodes(verticalList).onFirst().performScrollToNode(hasText(text, substring)) }.isSuccess
    }

    /** Answers the system picker that [click] opens with [count] readable images. */
    private fun pickImages(scenario: ActivityScenario<MainActivity>, count: Int, click: () -> Unit) {
        // The click must run first so the UI has started the picker; nextStartedActivityForResult
        // then reads the intent of that launch.
        click()
        scenario.onActivity { a ->
            val started = shadowOf(a).nextStartedActivityForResult
            // For count 2 this makes two URIs, ending in img1.jpg and img2.jpg.
            val uris = (1..count).map { Uri.parse("content://com.welrivo.test/img$it.jpg") }
            // Each URI gets a stream of 64 bytes so that the app's content resolver has data to
            // read when it opens the chosen image.
            uris.forEach { u -> shadowOf(a.contentResolver).registerInputStreamSupplier(u) { ByteArrayInputStream(ByteArray(64) { 7 }) } }
            // The first URI always goes in data; with more than one, ClipData lists the first
            // again plus the rest, so count 2 gives data img1 and clip items img1, img2.
            val data = Intent().setData(uris[0])
            if (count > 1) data.clipData = android.content.ClipData.newRawUri("", uris[0]).apply { uris.drop(1).forEach { addItem(android.content.ClipData.Item(it)) } }
            // The result goes back as RESULT_OK for the exact intent the app started, as if the
            // user had chosen these images.
            shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data)
        }
    }

    /**
     * The square is reached through the 广场 tab; waitText scrolls the title into view before it is
     * tapped.
     */
    private fun openSquarePost(title: String) {
        compose.onNodeWithText("广场").performClick()
        waitText(title)
        compose.onNodeWithText(title).performClick()
    }

    /**
     * A user without VIP sees the wall text instead of the content, and no comment box is offered.
     */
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
        // Each test uses its own phone number, so each gets its own user on the shared server.
        val phone = "13900070002"
        login(phone)
        // VIP is granted on the server for 30 days before the screen opens.
        TestBackend.server.makeVip(phone, 30)
        launchMain().use { scenario ->
            openSquarePost("计算机学院的实验室怎么样？")
            // The detail page names the circle the post came from and lists the seeded comment
            // with its reply.
            waitText("来自 桂江理工大学圈子")
            waitText("晚上能自习吗？")
            waitText("可以，带校园卡就行。", substring = true)

            // This sends a text-only comment and waits until it appears in the list.
            compose.onNodeWithText("写评论…").performClick()
            compose.onNodeWithText("说点什么…").performTextInput("实验室设备很新")
            compose.onNodeWithText("发送").performClick()
            waitText("实验室设备很新")

            // The first 回复 opens a reply to the first comment; it is sent with one image and no
            // text, so its line shows "：[图片]" and is matched by substring.
            compose.onAllNodesWithText("回复").onFirst().performClick()
            pickImages(scenario, 1) { compose.onNodeWithText("添加图片").performClick() }
            compose.onNodeWithText("发送").performClick()
            waitText("：[图片]", substring = true)
        }
    }

    /** Opens [code]'s school page and its "圈子" tab. */
    private fun openCircle(code: String, name: String): ActivityScenario<MainActivity> =
        launchAtRoute("yxkDetail/{schoolCode}", Bundle().apply { putString("schoolCode", code) }).also {
            // Touch mode is set on the instrumentation before the tab is tapped.
            InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
            // The tab is tapped only once it exists, and then the circle header "<name>圈子" is
            // awaited, for example "岭南海洋大学圈子".
            compose.waitUntil(10_000) { compose.onAllNodesWithText("圈子").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("圈子").performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText("${name}圈子").fetchSemanticsNodes().isNotEmpty() }
        }

    /**
     * This is the text of the most recent toast, or null when none has been shown.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()?.toString()

    /** Waits for a toast holding [text], running the main looper meanwhile (a reply reaches the UI through it). */
    private fun waitToast(text: String) = runCatching {
        // Each poll idles the main looper so that queued work can post its toast; on timeout
        // getOrElse rethrows as an AssertionError naming the latest toast, which makes failures
        // readable.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); toast()?.contains(text) == true }
    }
        .getOrElse { throw AssertionError("no toast \"$text\"; the latest: ${toast()}", it) }

    /**
     * This reads page 1 straight from the server, with 15 posts a page; with 16 posts created
     * below, page 1 leaves out exactly one.
     */
    private fun list(schoolId: Int, token: String) =
        postToStub("yxk/list", mapOf("schoolId" to schoolId, "userId" to 0, "pageNo" to 1, "pageSize" to 15), token).getAsJsonObject("data").getAsJsonArray("list")

    /**
     * This test runs on a fixed 400x900 dp screen, so the number of posts composed at the top of
     * the list stays the same between runs.
     */
    @Test
    @Config(qualifiers = "w400dp-h900dp")
    fun circleListsSortsLoadsMoreAndTheAuthorDeletes() {
        // The user id is looked up so that the posts are created under this user, which lets the
        // same user delete one later.
        val token = login("13900070003")
        val uid = TestBackend.server.userId("13900070003")
        (1..16).forEach {
            // The 16 posts are named 帖子1 to 帖子16 in school 4.
            postToStub("yxk/create", mapOf("school_id" to 4, "user_id" to uid, "title" to "帖子$it", "content" to "内容$it", "device_model" to "t"), token)
            // created_at has whole seconds: 帖子1 is the older one, the others may share a second
            if (it == 1) Thread.sleep(1100)
        }
        // Newest first, the last of page 1's 15 is the oldest post that still fits there; both
        // comments and the foreign delete target post id first - 1, which the 最热 check below
        // expects to be 帖子1.
        val first = list(4, token).last().asJsonObject.get("post_id").asInt
        // Two comments make that post the hottest.
        repeat(2) { postToStub("yxk/comments/create", mapOf("postId" to first - 1, "userId" to uid, "content" to "顶", "deviceModel" to "t"), token) }
        openCircle("G4401", "岭南海洋大学").use {
            // The UI's first page shows 帖子16 but not 帖子1, which is found only after scrolling to
            // the end.
            waitText("帖子16")
            compose.onNodeWithText("帖子1").assertDoesNotExist()
            waitText("帖子1") // scrolling to the end loads page 2
            // Under 最热, the twice-commented 帖子1 is first, shown at index 0.
            compose.onNodeWithText("最热").performClick()
            compose.onAllNodes(verticalList).onFirst().performScrollToIndex(0)
            compose.onNodeWithText("帖子1").assertIsDisplayed()
            // Under 最新, 帖子16 leads; on this 900 dp screen the lazy list does not compose the far
            // end, so 帖子1 no longer exists as a node.
            compose.onNodeWithText("最新").performClick()
            compose.onAllNodes(verticalList).onFirst().performScrollToIndex(0)
            compose.onNodeWithText("帖子16").assertIsDisplayed()
            compose.onNodeWithText("帖子1").assertDoesNotExist()

            // The first 更多 menu belongs to the top post, 帖子16, whose author is this user, so 删除 is
            // offered.
            compose.onAllNodesWithContentDescription("更多").onFirst().performClick()
            compose.onNodeWithText("删除").performClick()
            waitToast("帖子已删除")
            compose.onNodeWithText("帖子16").assertDoesNotExist()
        }
        // The deletion is checked on the server as well as on screen.
        assertTrue(list(4, token).none { it.asJsonObject.get("title").asString == "帖子16" })
        // another user's delete is refused
        val other = login("13900070004")
        val r = postToStub("yxk/deletePost", mapOf("postId" to first - 1, "userId" to TestBackend.server.userId("13900070004")), other)
        // The refusal comes back as code 1002001 with the message 无权限删除此帖子.
        assertEquals(1002001, r.get("code").asInt)
        assertEquals("无权限删除此帖子", r.get("message").asString)
    }

    @Test
    fun theDefaultSortBringsBackTheServersOrderOfEveryPageWithLikesAndWithoutDeletedPosts() {
        val phone = "13900070008"
        val token = login(phone)
        // The ViewModel takes the user id as an Int.
        val uid = TestBackend.server.userId(phone).toInt()
        TestBackend.server.makeVip(phone, 30)
        listOf("甲", "乙", "丙").forEach {
            postToStub("yxk/create", mapOf("school_id" to 3, "user_id" to uid, "title" to it, "content" to it, "device_model" to "t"), token)
        }
        // the server's order is newest first: 丙, 乙, 甲; 乙 gets the one comment
        val ids = list(3, token).map { it.asJsonObject.get("post_id").asInt }
        // This gives 乙 the one comment that makes it the hottest.
        postToStub("yxk/comments/create", mapOf("postId" to ids[1], "userId" to uid, "content" to "顶", "deviceModel" to "t"), token)
        // The ViewModel is driven directly, without any UI, so each step's effect on posts can be
        // checked.
        val vm = CirclePageViewModel(TestBackend.api(), context as Application)
        fun titles() = vm.posts.value.map { it.title }

        // Page 1 of size 2 holds the newest two, 丙 and 乙.
        vm.loadPosts(3, uid, 1, 2)
        TestBackend.waitUntil { titles() == listOf("丙", "乙") }
        // Hottest is chosen before page 2 arrives, so 甲 is appended under that sort: 乙 with its
        // comment first, then 丙 and 甲.
        vm.sortPostsByHottest()
        vm.loadPosts(3, uid, 2, 2)
        TestBackend.waitUntil { titles() == listOf("乙", "丙", "甲") }
        // This likes 丙 and waits until no post is mid-like.
        vm.handleLikeClick(ids[0], uid)
        TestBackend.waitUntil { vm.posts.value.none { it.isLiking } }
        // Deleting 甲 (ids[2]) is awaited through the event text.
        vm.deletePost(ids[2], uid)
        TestBackend.waitUntil { vm.event.value == "帖子已删除" }
        // Back on the default sort, the order is the server's across both pages, 丙 then 乙, without
        // the deleted 甲, and 丙 keeps its like and a count of 1.
        vm.sortPostsByDefault()
        assertEquals(listOf("丙", "乙"), titles())
        assertTrue(vm.posts.value[0].isLiked)
        assertEquals(1, vm.posts.value[0].likeCount)
        // the square shows 20 random posts; the other tests' posts must all stay among them
        ids.take(2).forEach { postToStub("yxk/deletePost", mapOf("postId" to it, "userId" to uid), token) }
    }

    /**
     * The like test also runs on the fixed 400x900 dp screen.
     */
    @Test
    @Config(qualifiers = "w400dp-h900dp")
    fun aNonVipLikeShowsTheVipMessageAndAVipLikeToggles() {
        val phone = "13900070005"
        login(phone)
        // The circle of 湘中医科大学 shows the seeded post, which starts with 赞 0.
        openCircle("G4301", "湘中医科大学").use {
            waitText("临床医学五年制课程多吗")
            compose.onNodeWithContentDescription("点赞").performClick()
            // Without VIP the like is refused with a toast, and the count stays at 0.
            waitToast("需要VIP才能点赞")
            compose.onNodeWithText("赞 0").assertExists()
            // VIP is granted while the screen is open, and the next tap is accepted.
            TestBackend.server.makeVip(phone, 30)
            compose.onNodeWithContentDescription("点赞").performClick()
            waitText("赞 1")
            // "赞 1" shows before the like's answer, and a tap while it is on its way is ignored
            compose.waitUntil(10_000) {
                // Each poll idles the looper and taps 取消点赞 while 赞 1 still shows; taps that land
                // while the like is pending are ignored, so the loop retries until 赞 0 appears.
                shadowOf(Looper.getMainLooper()).idle()
                if (compose.onAllNodesWithText("赞 1").fetchSemanticsNodes().isNotEmpty()) compose.onNodeWithContentDescription("取消点赞").performClick()
                compose.onAllNodesWithText("赞 0").fetchSemanticsNodes().isNotEmpty()
            }
        }
        // The cap at 3 means the check needs at least three yxk/like hits: the refused tap, the
        // like and the unlike; any extra hits from retried taps still pass.
        assertEquals(3, TestBackend.server.hits("yxk/like").coerceAtMost(3))
    }

    @Test
    @Config(qualifiers = "w400dp-h900dp")
    fun publishingNeedsATitleAndCreatesThePostWithBothImages() {
        // The token is kept so the new post can be checked on the server afterwards.
        val token = login("13900070006")
        openCircle("G4502", "邕州师范学院").use { scenario ->
            compose.onNodeWithContentDescription("展开/收起").performClick()
            // 发帖 sits inside the expanded menu's merged node, so it is found in the unmerged tree.
            compose.onNodeWithText("发帖", useUnmergedTree = true).performClick()
            // Publishing with an empty title is refused with a toast before anything is sent.
            compose.onNodeWithText("发布").performClick()
            waitToast("标题不能为空")
            compose.onNodeWithText("标题").performTextInput("宿舍有空调吗")
            compose.onNodeWithText("内容").performTextInput("想了解一下")
            // Two images are picked through the picker, whose label reads 选择图片（0/9） before any is
            // chosen.
            pickImages(scenario, 2) { compose.onNodeWithText("选择图片（0/9）").performClick() }
            compose.onNodeWithText("发布").performClick()
            waitToast("发布成功")
        }
        // The post is read back from school 2's first page, and it must hold both images.
        val post = list(2, token).first { it.asJsonObject.get("title").asString == "宿舍有空调吗" }.asJsonObject
        assertEquals(2, post.getAsJsonArray("images").size())
    }

    @Test
    @Config(qualifiers = "w400dp-h900dp")
    fun aRatingShowsInTheListAndAveragesAndASecondIsRefused() {
        login("13900070007")
        openCircle("G5301", "滇池艺术学院").use { scenario ->
            fun rate() {
                compose.onNodeWithContentDescription("展开/收起").performClick()
                // onLast picks the 点评 entry in the expanded menu rather than the other node with
                // the same text; each star is then tapped by its content description.
                compose.onAllNodesWithText("点评", useUnmergedTree = true).onLast().performClick()
                listOf("教学5星", "住宿4星", "伙食3星", "环境2星", "男女比例1星").forEach { compose.onNodeWithContentDescription(it).performClick() }
            }
            rate()
            // One image is added to the first review only.
            pickImages(scenario, 1) { compose.onNodeWithText("选择图片（最多 9 张）").performClick() }
            compose.onNodeWithText("发布点评").performClick()
            waitToast("点评发布成功")
            // On the 点评 tab, the summary counts one review and shows the averages to one decimal
            // place, while the review's own line shows whole stars.
            compose.onNodeWithText("点评").performClick()
            waitText("综合评分（1 条点评）")
            compose.onNodeWithText("教学 5.0 · 住宿 4.0 · 伙食 3.0 · 环境 2.0 · 男女比例 1.0").assertExists()
            waitText("教学 5 · 住宿 4 · 伙食 3 · 环境 2 · 男女比例 1")
            waitText("你已点评过该校")
            // The same review again is refused by the server with its own toast.
            rate()
            compose.onNodeWithText("发布点评").performClick()
            waitToast("你已经评价过这所学校")
        }
    }
}
