/*
 * Exercises the home activity and the pages it opens against the shared stub backend: banners,
 * notices, news, version updates, policy files and news links. Tests compare the server's per-path
 * hit counters before and after launches to show whether an answer came from a cache or from the
 * network. They seed or clear SharedPreferences to force each cache state. Work that ends back on
 * the main thread is awaited by idling the main looper inside waitUntil. Robolectric shadows stand
 * in for the package manager, started activities, toasts and WebView loads. Tests that change
 * shared server or prefs state undo their change before returning.
 */
package com.welrivo.xxp.ui.home

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welrivo.xxp.MainActivity
import com.welrivo.xxp.TestBackend
import com.welrivo.xxp.ui.launchMain
import com.welrivo.xxp.utils.UpdatePromptPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The home page and what it opens, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * With substring false the whole text must match; true lets a longer line, such as the
     * marquee's, match on part of its text.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Takes the first of possibly several nodes with this text; fetching from it fails if there
     * are none.
     */
    private fun node(text: String): SemanticsNodeInteraction = compose.onAllNodesWithText(text).onFirst()

    /** Waits for work done off the main thread that ends with a hop back onto it. */
    private fun waitOffMain(condition: () -> Boolean) =
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /** Launches the home page and waits until the server has answered [path] and the screen has settled. */
    private fun launchAndWaitForHit(path: String): ActivityScenario<MainActivity> {
        // The counter is captured before launch, so only this launch's request counts.
        val before = TestBackend.server.hits(path)
        val scenario = launchMain()
        compose.waitUntil(10_000) { TestBackend.server.hits(path) > before }
        // A hit is counted as soon as the request arrives, before the app has handled the reply.
        // The pause and waitForIdle give the screen time to react, so that the caller's assertions
        // that something is absent mean something.
        Thread.sleep(300)
        compose.waitForIdle()
        return scenario
    }

    @Test
    fun homeShowsSearchBarBannerAndCardsAndTheBannerIsCached() {
        val server = TestBackend.ready()
        launchMain().use {
            waitFor("桂江理工大学开放日")
            compose.onNodeWithText("搜索校名或院校代码").assertExists()
            compose.onNodeWithContentDescription("账户中心").assertExists()
            listOf("院校库", "专业库", "分数线", "招生计划", "校园实景🔥", "录取查询", "专业兴趣", "录取预测🔥", "政策文件")
                .forEach { compose.onNodeWithText(it).assertExists() }
        }
        Thread.sleep(500) // the activity's own BannerViewModel fetches alongside the home page's
        // This count is taken after both fetches have had time to finish, so the next launch must
        // add none.
        val banners = server.hits("user/get_rotation_chart")
        // within 30 minutes the stored banners are shown without asking the server
        launchMain().use { waitFor("桂江理工大学开放日") }
        assertEquals(banners, server.hits("user/get_rotation_chart"))
    }

    @Test
    fun marqueeShowsLatestNoticeAndOpensTheNoticeList() {
        TestBackend.ready()
        launchMain().use {
            // The marquee line carries text beyond this prefix, so only a substring match finds
            // it.
            waitFor("志愿填报系统维护通知: 6月26日", substring = true)
            compose.onNodeWithContentDescription("公告图标").performClick()
            waitFor("新增院校全景功能")
            compose.onNodeWithText("公告列表").assertExists()
            compose.onNodeWithText("志愿填报系统维护通知").assertExists()
            // expired and unpublished notices are not listed
            compose.onNodeWithText("春季活动已结束").assertDoesNotExist()
            compose.onNodeWithText("草稿公告").assertDoesNotExist()
        }
    }

    @Test
    fun newsNewestFirstCachedForAnHourAndStaleCacheUsedWhenServerFails() {
        val server = TestBackend.ready()
        val titles = listOf("专科批征集志愿说明", "如何看懂一分一段表", "2024年普通高校招生志愿填报时间公布", "桂江理工大学新增两个本科专业", "湘中医科大学临床医学专业介绍")
        // Baseline count for exactly one news request on the first launch.
        val before = server.hits("xwgg/news")
        launchMain().use {
            waitFor(titles[0])
            // If the tops are already sorted, the titles sit top to bottom in the listed order,
            // which is newest first.
            val tops = titles.map { node(it).fetchSemanticsNode().boundsInRoot.top }
            assertEquals(tops.sorted(), tops)
        }
        assertEquals(before + 1, server.hits("xwgg/news"))

        launchMain().use { waitFor(titles[0]) }
        assertEquals("fresh cache, no request", before + 1, server.hits("xwgg/news"))

        val cache = context.getSharedPreferences("NewsCache", Context.MODE_PRIVATE)
        // Backdating the fetch time by two hours makes the cache older than its one hour of
        // freshness, so the next launch asks the server again. failNext then makes that request
        // fail, so the titles can only come from the stale cache.
        cache.edit().putLong("newsLastFetched", System.currentTimeMillis() - 2 * 3600_000L).commit()
        server.failNext("xwgg/news", 1)
        // Waiting for the hit ensures the failed request really happened before the titles are
        // checked.
        launchAndWaitForHit("xwgg/news").use { waitFor(titles[0]) }

        // With no cache left and a failing server, the error text shows and no title does.
        cache.edit().clear().commit()
        server.failNext("xwgg/news", 1)
        launchMain().use {
            waitFor("网络异常，请检查网络后重试")
            compose.onNodeWithText(titles[0]).assertDoesNotExist()
        }
    }

    @Test
    fun newerVersionShowsBannerAndUpdateDownloadsAndStartsTheInstall() {
        TestBackend.ready()
        // The file name and version code 66 must match the latest version the stub offers, which
        // the banner shows as 1.6.6.
        val apk = File(context.externalCacheDir, "update_v66.apk")
        // Robolectric has no package parser: tell it what the downloaded archive declares
        shadowOf(context.packageManager).setPackageArchiveInfo(apk.absolutePath,
            PackageInfo().apply { packageName = context.packageName; longVersionCode = 66 })
        launchMain().use {
            waitFor("发现新版本 1.6.6，点我更新~")
            compose.onNodeWithText("发现新版本 1.6.6，点我更新~").performClick()
            compose.onNodeWithText("1. 录取预测支持多年份", substring = true).assertExists()
            compose.onNodeWithText("立即更新").performClick()
            // The download runs off the main thread and the install activity is started back on
            // it, hence waitOffMain.
            waitOffMain { shadowOf(context).peekNextStartedActivity() != null }
        }
        val install = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The installer gets a content URI from the app's file provider, plus a read grant so it
        // can open the file.
        assertEquals(Uri.parse("content://com.welrivo.xxp.provider/apk/update_v66.apk"), install.data)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The file holds what the stub served for this version.
        assertTrue(apk.readText().startsWith("stub apk 1.6.6"))
    }

    @Test
    fun forcedVersionOpensTheDialogAtOnceWithoutLater() {
        val server = TestBackend.ready()
        // The force flag is stored on the shared backend, so the finally block turns it off for
        // later tests.
        server.setForceUpdate(66, true)
        try {
            launchMain().use {
                waitFor("立即更新")
                compose.onNodeWithText("版本号：1.6.6").assertExists()
                // A forced update has no 'later' button and opens its dialog directly instead of
                // showing the banner.
                compose.onNodeWithText("稍后再说").assertDoesNotExist()
                compose.onNodeWithText("发现新版本 1.6.6，点我更新~").assertDoesNotExist()
            }
        } finally {
            server.setForceUpdate(66, false)
        }
    }

    @Test
    fun skippedOlderOrDismissedVersionShowsNoBanner() {
        TestBackend.ready()
        val path = "mobileapp/v2/versions/latest"
        val prefs = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)

        // A skipped version of 66 suppresses the banner for that version.
        prefs.edit().putInt("skipped_version", 66).commit()
        // Waiting for the version request proves the check ran, so the banner's absence is
        // meaningful.
        launchAndWaitForHit(path).use {
            compose.onNodeWithText("发现新版本", substring = true).assertDoesNotExist()
        }
        prefs.edit().remove("skipped_version").commit()

        // the closing cross hides the banner, and it stays away for 72 hours
        launchMain().use {
            waitFor("发现新版本 1.6.6，点我更新~")
            compose.onNodeWithContentDescription("72小时不提示").performClick()
            compose.onNodeWithText("发现新版本", substring = true).assertDoesNotExist()
        }
        assertTrue(UpdatePromptPrefs.isDismissed(context))
        launchAndWaitForHit(path).use {
            compose.onNodeWithText("发现新版本", substring = true).assertDoesNotExist()
        }
        // The dismissal is cleared so the last case tests only the installed version.
        UpdatePromptPrefs.clearDismiss(context)

        // the installed app is already 66
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).longVersionCode = 66
        // When the installed version equals the latest, no banner appears.
        launchAndWaitForHit(path).use {
            compose.onNodeWithText("发现新版本", substring = true).assertDoesNotExist()
        }
    }

    @Test
    fun policyFilesListOnHomeAndZcwjAndDownloadSavesTheFile() {
        TestBackend.ready()
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        launchMain().use {
            waitFor("2024年普通高校招生工作规定")
            compose.onNodeWithText("志愿填报常见问题解答").assertExists()
            // The first download button belongs to the first listed file; scrolling first because
            // it may be off-screen.
            compose.onAllNodesWithText("下载").onFirst().performScrollTo().performClick()
            val saved = File(downloads, "2024年普通高校招生工作规定.pdf")
            // Both the saved file and the toast are produced after background work, so both are
            // awaited together.
            waitOffMain { saved.exists() && ShadowToast.getTextOfLatestToast()?.startsWith("文件已下载") == true }
            assertTrue(saved.readText().startsWith("%PDF-1.4"))

            // The full policy list also shows files that the home page leaves out, such as the
            // score table awaited next.
            compose.onNodeWithText("政策文件").performScrollTo().performClick()
            waitFor("2024年广西一分一段表（物理类）")
            listOf("2024年普通高校招生工作规定", "广西2024年普通高校招生录取实施办法", "志愿填报常见问题解答")
                .forEach { compose.onNodeWithText(it).assertExists() }
        }
    }

    @Test
    fun downloadRefusesAFileNameLeavingDownloads() {
        val server = TestBackend.ready()
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        // The file URL is built from the API base by dropping its api/ suffix.
        val url = server.baseUrl().removeSuffix("api/") + "files/policy_faq.docx"
        // downloadFile is called directly on Main so that its completion can be awaited with
        // waitOffMain.
        val job = CoroutineScope(Dispatchers.Main).launch { downloadFile(context, url, "../evil") }
        waitOffMain { job.isCompleted }
        // The URL's extension is appended to the given name, and the resulting name is rejected
        // with this toast.
        assertEquals("下载出错: Invalid file name: ../evil.docx", ShadowToast.getTextOfLatestToast())
        // Nothing is written one level above Downloads.
        assertFalse(File(downloads.parentFile, "evil.docx").exists())
    }

    @Test
    fun newsItemOpensItsPageInTheInAppWebView() {
        TestBackend.ready()
        launchMain().use { scenario ->
            waitFor("如何看懂一分一段表")
            compose.onNodeWithText("如何看懂一分一段表").performScrollTo().performClick()
            compose.waitForIdle()
            scenario.onActivity { activity ->
                val webView = findWebView(activity.window.decorView)!!
                // The news link is loaded into the in-app WebView, as read from the shadow's last
                // loaded URL.
                assertEquals("https://news.example/3", shadowOf(webView).lastLoadedUrl)
            }
        }
    }

    /**
     * Depth-first search of the view tree for the first WebView; returns null when there is none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
