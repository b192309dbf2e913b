/*
 * Checks the developer-tools activities: the password gate that hides the tools, network diagnosis
 * against two loopback ports, the speed page's WebView, and the cache manager over MyAppPrefs.
 * Diagnosis targets come from the xxp.diag_targets system property, which is set around the launch
 * and cleared in finally so later tests see the default list. The cache manager test seeds three
 * keys and then works through the search filter, the key-only toggle, a single deletion and a full
 * clear. It checks the prefs file after each step that removes data.
 */
package com.welrivo.xxp.ui.dev

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.welrivo.xxp.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.ServerSocket

/** Developer tools: the password gate, network diagnosis, the speed page, the MyAppPrefs cache manager. */
@RunWith(RobolectricTestRunner::class)
class DeveloperToolsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val prefs get() = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)

    /**
     * substring lets callers match part of a node's text, and the wait is capped at 5 s.
     */
    private fun waitForText(text: String, substring: Boolean = false) = compose.waitUntil(5000) {
        compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun anEmptyOrWrongPasswordIsRefused() {
        TestBackend.ready()
        ActivityScenario.launch(DeveloperToolsActivity::class.java)
        // An empty password gets the same toast as a wrong one. After the second try, two toasts
        // have been shown and the gate still asks for a password.
        compose.onNodeWithText("验证").performClick()
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast())
        // onNode demands one match, so the password field is the only node with a set-text action.
        compose.onNode(hasSetTextAction()).performTextInput("123456")
        compose.onNodeWithText("验证").performClick()
        assertEquals(2, ShadowToast.shownToastCount())
        compose.onNodeWithText("请输入密码").assertExists()
        compose.onNodeWithText("🌐 网络诊断").assertDoesNotExist()
        compose.onNodeWithText("🧹 本地缓存管理").assertDoesNotExist()
    }

    @Test
    fun diagnosisReportsAReachableAndAnUnreachableLocalTarget() {
        TestBackend.ready()
        val loopback = InetAddress.getByName("127.0.0.1")
        // The first socket listens on a free port for the whole test. The second is opened only to
        // obtain a free port and is closed at once, so nothing listens there.
        ServerSocket(0, 5, loopback).use { open ->
            val closed = ServerSocket(0, 5, loopback).use { it.localPort }
            // Targets are comma-separated host:port pairs.
            System.setProperty("xxp.diag_targets", "127.0.0.1:${open.localPort},127.0.0.1:$closed")
            try {
                ActivityScenario.launch(NetworkDiagnosisActivity::class.java)
                // The target rows are listed before any probe has finished.
                compose.onNodeWithText("127.0.0.1:${open.localPort}").assertExists()
                waitForText("超时")
                // The reachable port's result must be a whole text of digits followed by ms, while
                // exactly one 超时 is shown, for the closed port.
                compose.waitUntil(5000) {
                    compose.onAllNodes(hasText("ms", substring = true)).fetchSemanticsNodes()
                        .any { n -> n.config[androidx.compose.ui.semantics.SemanticsProperties.Text].any { Regex("\\d+ms").matches(it.text) } }
                }
                assertEquals(1, compose.onAllNodesWithText("超时").fetchSemanticsNodes().size)
            } finally {
                System.clearProperty("xxp.diag_targets")
            }
        }
    }

    @Test
    fun theSpeedPageLoadsItsUrl() {
        TestBackend.ready()
        ActivityScenario.launch(NetworkSpeedActivity::class.java).onActivity { activity ->
            fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            val webView = find(activity.window.decorView)!!
            // Robolectric's WebView shadow records the last URL given to loadUrl.
            assertEquals("https://app.example/speed", shadowOf(webView).lastLoadedUrl)
            assertTrue(webView.settings.javaScriptEnabled)
        }
    }

    @Test
    fun cacheManagerListsDeletesAndClearsMyAppPrefs() {
        TestBackend.ready()
        // vip and id are keys the manager knows by name. custom_key is not one of them, so it
        // shows only outside key-only mode.
        prefs.edit().putString("vip", "YES").putLong("id", 42L).putString("custom_key", "草稿内容").commit()
        ActivityScenario.launch(CacheManagerActivity::class.java)
        val search = compose.onNode(hasSetTextAction())
        // key-only mode: the fixed keys, set or not
        compose.onNodeWithText("token").assertExists()
        compose.onAllNodesWithText("（未设置）")[0].assertExists()
        // The search matches keys by substring (_key finds vip_key) and also matches values (YES
        // finds vip). In key-only mode, custom_key stays hidden either way.
        search.performTextReplacement("_key")
        compose.onNodeWithText("vip_key").assertExists()
        search.performTextReplacement("YES")
        compose.onNodeWithText("vip").assertExists()
        search.performTextReplacement("custom")
        compose.onNodeWithText("custom_key").assertDoesNotExist()

        // Switching 仅关键 off lists every stored key, including custom_key and its value.
        compose.onNodeWithText("仅关键").performClick()
        compose.onNodeWithText("custom_key").assertExists()
        compose.onNodeWithText("草稿内容").assertExists()
        // The single 详情 button opens the detail dialog. 删除 is pressed twice: once to ask, and once
        // more in the confirmation.
        compose.onNodeWithContentDescription("详情").performClick()
        compose.onNodeWithText("Key：custom_key").assertExists()
        compose.onNodeWithText("删除").performClick()
        compose.onNodeWithText("确认删除？").assertExists()
        compose.onNodeWithText("删除").performClick()
        assertFalse(prefs.contains("custom_key"))
        compose.onNodeWithText("custom_key").assertDoesNotExist()

        // Filtering by id shows the stored Long as the text 42.
        search.performTextReplacement("id")
        compose.onNodeWithText("42").assertExists()
        compose.onNodeWithText("清空").performClick()
        compose.onNodeWithText("将清空 MyAppPrefs 全部缓存（等同退出登录 + 清草稿等）").assertExists()
        // onLast picks the confirmation button, because the first 清空 stays in the tree behind the
        // dialog.
        compose.onAllNodesWithText("清空").onLast().performClick()
        // Clearing empties the whole file, including keys the manager never listed.
        assertTrue(prefs.all.isEmpty())
        compose.onNodeWithText("42").assertDoesNotExist()
    }
}
