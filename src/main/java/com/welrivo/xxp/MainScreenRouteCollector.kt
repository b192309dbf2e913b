/*
 * Turns each back stack entry emitted by a flow into two pieces of Compose state: which bottom-bar
 * tab is selected, and whether the bar shows.
 */
package com.welrivo.xxp

import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry

import kotlinx.coroutines.flow.FlowCollector

// 根据当前路由更新选中的底部栏索引和底部栏可见性
internal class MainScreenRouteCollector(
    private val selectedIndex: MutableState<Int>,
    private val showBottomBar: MutableState<Boolean>
) : FlowCollector<NavBackStackEntry> {
    override suspend fun emit(value: NavBackStackEntry) {
        val route = value.destination.route
        selectedIndex.value = when (route) {
            "square" -> 1
            "explore" -> 2
            "profile" -> 3
            else -> 0
        }
        showBottomBar.value = route == "home" || route == "square" || route == "profile"
    }
}
