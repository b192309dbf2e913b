/*
 * Holds ready-made composable lambdas for a screen: a title block, the search field's placeholder
 * and icon, list items for loading, load failure and no match, the login button's label, and two
 * identical dropdown arrow icons. Each is a val on a singleton object, so every use receives the
 * same lambda instance instead of a new one per call. Lambdas with a LazyItemScope receiver fit as
 * content for lazy list items, and RowScope ones fit as button content, so the caller decides
 * where and when each state is shown.
 */
package com.welrivo.xxp.ui.zsjh

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * 定义单例对象，包含 UI 组件的可组合函数实例。
 */
object ComposableSingletonsZSJHScreen {

    /**
     * 标题项的可组合函数，显示“招生计划”标题。
     */
    internal val titleItem: @Composable (LazyItemScope.() -> Unit) = {
        Column(modifier = Modifier.fillMaxWidth()) {
            // Together with the spacer below, this adds 16 + 64 = 80dp of fixed height, so the
            // title block is 80dp plus one line of title text tall.
            Spacer(modifier = Modifier.height(16.dp)) // 顶部间距
            // The Column fills the width and its default horizontal alignment is Start, so the
            // title sits at the leading edge whatever the text alignment inside it.
            Text(
                text = "招生计划",
                style = MaterialTheme.typography.titleLarge,
                textAlign = TextAlign.Start
            )
            Spacer(modifier = Modifier.height(64.dp)) // 底部间距
        }
    }

    /**
     * 搜索框提示文本的可组合函数。
     */
    internal val searchPlaceholderText: @Composable (() -> Unit) = {
        Text(text = "搜索学校名称")
    }

    /**
     * 搜索框图标的可组合函数。
     */
    internal val searchIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }

    /**
     * 加载指示器项的可组合函数。
     */
    internal val loadingIndicatorItem: @Composable (LazyItemScope.() -> Unit) = {
        CircularProgressIndicator(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentWidth()
        )
    }

    /**
     * 登录按钮内容的可组合函数。
     */
    internal val loginButtonContent: @Composable (RowScope.() -> Unit) = {
        Text("去登录")
    }

    /**
     * 加载失败提示项的可组合函数。
     */
    internal val loadFailedItem: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = "加载失败: 网络错误",
            modifier = Modifier.fillMaxWidth(),
            color = Color.Red
        )
    }

    /**
     * 无匹配结果提示项的可组合函数。
     */
    internal val noMatchItem: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = "没有找到符合条件的招生计划",
            modifier = Modifier.fillMaxWidth()
        )
    }

    /**
     * 下拉菜单图标的可组合函数。
     */
    internal val dropdownIconA: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.ArrowDropDown,
            contentDescription = "下拉菜单"
        )
    }

    /**
     * 下拉菜单图标的可组合函数。
     */
    internal val dropdownIconB: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Default.ArrowDropDown,
            contentDescription = "下拉菜单"
        )
    }
}
