/*
 * Builds the app shell: a Scaffold with a four-tab bottom bar and one NavHost that starts at
 * "home" and holds every route. A collector launched in LaunchedEffect watches the back stack and
 * writes the highlighted tab index and the bar's visibility into two remembered states, which the
 * bar reads on each recomposition. A tab click navigates by popping up to the graph's start
 * destination with saved state, so each tab keeps and restores its own stack. Routes with typed
 * arguments declare them with navArgument, and the others read string arguments and parse them,
 * falling back to defaults.
 */
package com.welrivo.xxp

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.welrivo.xxp.auth.ForgePasswd
import com.welrivo.xxp.auth.LoginScreen
import com.welrivo.xxp.auth.RegisterScreen
import com.welrivo.xxp.ui.explorer.ExploreScreen
import com.welrivo.xxp.ui.home.HomeScreen
import com.welrivo.xxp.ui.home.NoticesListScreen
import com.welrivo.xxp.ui.lqcx.LQCXDetailScreen
import com.welrivo.xxp.ui.lqcx.LQCXScreen
import com.welrivo.xxp.ui.lqyc.AdmissionPredictionScreen
import com.welrivo.xxp.ui.profile.About
import com.welrivo.xxp.ui.profile.ProfileScreen
import com.welrivo.xxp.ui.profile.Settings
import com.welrivo.xxp.ui.profile.User_center
import com.welrivo.xxp.ui.profile.orders.VipOrdersScreen
import com.welrivo.xxp.ui.profile.second.EditProfileScreen
import com.welrivo.xxp.ui.profile.second.User_agreement
import com.welrivo.xxp.ui.square.SquareScreen
import com.welrivo.xxp.ui.xysj.XYSJScreen
import com.welrivo.xxp.ui.yxk.SchoolTabs
import com.welrivo.xxp.ui.yxk.YXKMasterDetailScreen
import com.welrivo.xxp.ui.yxk.post.PostDetailScreen
import com.welrivo.xxp.ui.yxk.post.PostEditorPage
import com.welrivo.xxp.ui.yxk.rating.RatingEditorPage
import com.welrivo.xxp.ui.zsjh.ZSJHScreen
import com.welrivo.xxp.ui.zyk.ZYKScreen
import com.welrivo.xxp.viewmodel.home.BannerViewModel
import com.welrivo.xxp.viewmodel.home.FileViewModel
import com.welrivo.xxp.viewmodel.home.NewsViewModel

// index is the tab's index in MainScreenRouteCollector: home 0, square 1, explore 2, profile 3.
private data class BottomTab(val index: Int, val route: String, val label: String, val icon: ImageVector)

/**
 * List order sets the left-to-right order in the bar. Selection compares selectedIndex with each
 * tab's index field, not with its list position.
 */
private val bottomTabs = listOf(
    BottomTab(0, "home", "首页", Icons.Filled.Home),
    BottomTab(1, "square", "广场", Icons.Filled.Forum),
    BottomTab(2, "explore", "探索", Icons.Filled.Explore),
    BottomTab(3, "profile", "我的", Icons.Filled.Person),
)

/** The app shell: the bottom bar and the one NavHost holding every route. */
@Composable
fun MainScreen(
    bannerViewModel: BannerViewModel,
    fileViewModel: FileViewModel,
    newsViewModel: NewsViewModel,
    navController: NavHostController
) {
    /**
     * Starts at 0 and only the route collector changes it; tab clicks don't. The highlight
     * therefore follows the destination actually on screen.
     */
    val selectedIndex = remember { mutableStateOf(0) }
    /**
     * When false, the bar is not composed at all. The NavHost's bottom padding, taken from
     * calculateBottomPadding, then shrinks to match.
     */
    val showBottomBar = remember { mutableStateOf(true) }
    /**
     * Keyed on navController, so collection restarts only if a different controller is passed, and
     * it stops when MainScreen leaves composition.
     */
    LaunchedEffect(navController) {
        navController.currentBackStackEntryFlow.collect(MainScreenRouteCollector(selectedIndex, showBottomBar))
    }
    Scaffold(
        bottomBar = {
            if (showBottomBar.value) {
                NavigationBar {
                    bottomTabs.forEach { tab ->
                        NavigationBarItem(
                            selected = selectedIndex.value == tab.index,
                            onClick = {
                                navController.navigate(tab.route) {
                                    // Popping to the start destination with saveState clears and
                                    // saves the entries above it, so switching tabs doesn't stack
                                    // destinations on top of each other.
                                    popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                                    // launchSingleTop prevents a second copy when the current tab
                                    // is tapped again, and restoreState brings back the stack
                                    // saved for the tab being opened.
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            },
                            icon = { Icon(tab.icon, contentDescription = tab.label) },
                            label = { Text(tab.label) }
                        )
                    }
                }
            }
        }
    ) { padding ->
        NavHost(navController, startDestination = "home", modifier = Modifier.padding(bottom = padding.calculateBottomPadding())) {
            composable("home") { HomeScreen(navController) }
            composable("noticesList") { NoticesListScreen(navController) }
            composable("zcwj", content = ComposableSingletonsMainActivity.zcwjScreen)
            composable("privacy_policy") { User_agreement(navController) }
            composable("settings") { Settings(navController) }
            composable("about") { About(navController) }
            composable("vip_orders") { VipOrdersScreen(navController) }
            composable("vip_order_detail/{outTradeNo}", content = ComposableSingletonsMainActivity.vipOrderDetailScreen)
            composable("webview_screen/{url}", content = ComposableSingletonsMainActivity.webViewScreen)
            composable("zyk") { ZYKScreen(navController) }
            composable("fsx", content = ComposableSingletonsMainActivity.fsxScreen)
            composable("lqcx") { LQCXScreen(navController, onLogin = { navController.navigate("login") }) }
            // id falls back to 0 when it is missing or not numeric, and name falls back to an
            // empty string.
            composable("lqcx_detail/{id}/{name}") { entry ->
                LQCXDetailScreen(
                    navController, entry.arguments?.getString("id")?.toIntOrNull() ?: 0, entry.arguments?.getString("name") ?: "",
                    onLogin = { navController.navigate("login") }
                )
            }
            // Each hiltViewModel() call takes its type from the matching XYSJScreen parameter and
            // is scoped to this back stack entry.
            composable("xysj") { XYSJScreen(hiltViewModel(), hiltViewModel(), navController) }
            composable("square") { SquareScreen(navController) }
            // fromSquare is an optional query argument that defaults to false. postId and userId
            // are path segments typed as Int and read with !!.
            composable(
                "postDetail/{postId}/{userId}?fromSquare={fromSquare}",
                listOf(navArgument("postId") { type = NavType.IntType }, navArgument("userId") { type = NavType.IntType },
                    navArgument("fromSquare") { type = NavType.BoolType; defaultValue = false })
            ) { e -> PostDetailScreen(navController, e.arguments!!.getInt("postId"), e.arguments!!.getInt("userId"), e.arguments!!.getBoolean("fromSquare")) }
            composable("postEditorPage/{schoolId}", listOf(navArgument("schoolId") { type = NavType.IntType })) { e ->
                PostEditorPage(navController, e.arguments!!.getInt("schoolId"))
            }
            composable("ratingEditorPage/{schoolId}", listOf(navArgument("schoolId") { type = NavType.IntType })) { e ->
                RatingEditorPage(navController, e.arguments!!.getInt("schoolId"))
            }
            composable("lqyc") { AdmissionPredictionScreen(navController) }
            composable("zsjh") { ZSJHScreen(navController) }
            composable("zsjhDetail/{schoolCode}/{year}/{province}/{schoolName}", content = ComposableSingletonsMainActivity.zsjhDetailScreen)
            composable("zyxq", content = ComposableSingletonsMainActivity.interestScreen)
            composable("explore") { ExploreScreen() }
            // schoolCode is a nullable query argument, so navigating to plain "yxk" passes null to
            // YXKMasterDetailScreen.
            composable(
                "yxk?schoolCode={schoolCode}",
                arguments = listOf(navArgument("schoolCode") { type = NavType.StringType; nullable = true })
            ) { entry -> YXKMasterDetailScreen(navController, entry.arguments?.getString("schoolCode")) {} }
            // When schoolCode is absent, the let is skipped and this destination composes nothing.
            composable("yxkDetail/{schoolCode}") { entry -> entry.arguments?.getString("schoolCode")?.let { SchoolTabs(navController, it) } }
            composable("login") { LoginScreen(navController) }
            composable("register") { RegisterScreen(navController) }
            composable("forge_passwd") { ForgePasswd(navController) }
            composable("profile") { ProfileScreen(navController) }
            composable("user_center") { User_center(navController) }
            // id is typed LongType, and the -1L fallback applies only when arguments is null.
            composable("editProfile/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) { entry ->
                EditProfileScreen(navController, entry.arguments?.getLong("id") ?: -1L)
            }
        }
    }
}
