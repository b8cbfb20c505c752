/*
 * Builds the app's root UI: a Scaffold whose bottom bar and floating button wrap a NavHost that
 * maps every route to its destination composable. One NavHostController is shared by the bar, the
 * button and the host, so they all act on a single back stack. A destination listener decides
 * whether the bar shows, and the current back stack entry decides which tab is selected and
 * whether the button appears. Tab switches go through navigateSingleTopTo so each tab keeps one
 * saved copy. Other routes are pushed with plain navigate and left with popBackStack. The
 * preferences DataStore is exposed through getDataStore.
 */
package com.solberel.snaildrawing

import android.content.Context
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedIconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.solberel.snaildrawing.common.MainScreenTab
import com.solberel.snaildrawing.common.Route

/**
 * The top-level delegate keeps one DataStore per file name, because two active instances for the
 * same file fail at runtime.
 */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")

// The property's own getter already takes the JVM name getDataStore.
@JvmName("userPreferencesDataStore")
fun Context.getDataStore(): DataStore<Preferences> = dataStore

/**
 * Two pieces of state live here across recompositions: showBottomBar, written only by the
 * destination listener, and aiDrawingTabSelected, a drawable id that the nav items write back
 * through their callback. Decisions that depend on the route read currentRoute instead, so they
 * follow the back stack without extra state.
 */
@Composable
fun MainScreen() {
    //构建NavHostController
    val navController = rememberNavController()
    //BottomNavigationBar是否显示在屏幕上
    var showBottomBar by remember { mutableStateOf(true) }

    //根据目的地切换底部导航栏的显示
    // One listener for the controller's life in this composition, removed when it leaves.
    DisposableEffect(navController) {
        // Runs on every destination change. When it is added while a destination is already
        // current, NavController calls it at once, so the flag matches the screen even when the
        // effect restarts with a new controller.
        val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
            if (destination.route == MainScreenTab.Square.id
                || destination.route == MainScreenTab.AiDrawing.id
                || destination.route == MainScreenTab.Mine.id
            ) {
                // Only the three tab routes show the bar. Every other route hides it, including the
                // patterns with arguments, such as "…/{uri}/{result}", which never equal a tab id.
                showBottomBar = true
            } else {
                showBottomBar = false
            }
        }
        navController.addOnDestinationChangedListener(listener)
        onDispose { navController.removeOnDestinationChangedListener(listener) }
    }

    //更新并记住当前页面
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // The navigation graph starts on the Square tab.
    val startDestination = MainScreenTab.Square.id

    // Before the back stack has its first entry, the start destination is used, so the Square tab
    // is selected and the FAB shows on the first frame.
    val currentRoute = navBackStackEntry?.destination?.route ?: startDestination

    //底部导航栏选中量
    var aiDrawingTabSelected by remember {
        // Holds a drawable resource id rather than an index. The nav items can replace it through
        // the change callback.
        mutableIntStateOf(R.drawable.ai_drawing_icon2)
    }

    //MainActivity的布局
    Scaffold(
        bottomBar = {
            if (showBottomBar) {
                // When showBottomBar is false this slot draws nothing, so the Scaffold measures no
                // bottom bar and innerPadding stops reserving room for it.
                NavigationBar(
                    containerColor = MaterialTheme.colorScheme.surfaceContainer,
                    contentColor = MaterialTheme.colorScheme.onSurface
                ) {
                    // The callback writes into MainScreen's state, and that state feeds the icon
                    // id back in on the next recomposition.
                    mainScreenNavItems(
                        currentRoute = currentRoute,
                        navController = navController,
                        aiDrawingTabSelected = aiDrawingTabSelected,
                        onAiDrawingTabSelectedChange = { aiDrawingTabSelected = it }
                    )
                }
            }
        },
        floatingActionButton = {
            if (currentRoute == MainScreenTab.Square.id) {
                // The shortcut button appears only on the Square tab.
                OutlinedIconButton(
                    onClick = { mainScreenFabClick(navController) },
                    content = {
                        Icon(
                            modifier = Modifier.size(128.dp),
                            painter = painterResource(R.drawable.ai_drawing_icon2),
                            tint = MaterialTheme.colorScheme.onSurfaceVariant,
                            contentDescription = null,
                        )
                    }
                )
            }
        }
    ) { innerPadding ->
        //MainNavHost
        MainNavHost(
            navController = navController,
            startDestination = startDestination,
            innerPadding = innerPadding,
            toLoginScreen = { mainScreenToLogin(navController) },
            onNavBack = {
                mainScreenNavBack(navController)
            }
        )
    }
}

/**
 * MainNavHost
 */
@Composable
fun MainNavHost(
    navController: NavHostController = rememberNavController(),
    startDestination: String,
    innerPadding: PaddingValues,
    toLoginScreen: () -> Unit,
    onNavBack: () -> Unit
) {
    //创建导航图
    NavHost(
        navController = navController,
        startDestination = startDestination
    ) {
        composable(route = MainScreenTab.Square.id) {
            // Only the tab screens get the Scaffold padding, since the bottom bar is hidden on
            // every other route.
            SquareDestination(
                innerPadding = innerPadding,
                scope = this,
                entry = it
            )
        }
        // Unlike the pushed routes below, the tabs get no onNavBack. AiDrawing and Mine receive
        // the shared controller and the login callback instead.
        composable(route = MainScreenTab.AiDrawing.id) {
            DrawingDestination(
                innerPadding = innerPadding,
                toLoginScreen = toLoginScreen,
                navController = navController,
                scope = this,
                entry = it
            )
        }
        composable(route = MainScreenTab.Mine.id) {
            MineDestination(
                innerPadding = innerPadding,
                toLoginScreen = toLoginScreen,
                navController = navController,
                scope = this,
                entry = it
            )
        }
        // Plain routes without arguments are entered by navigating to their id and left through
        // onNavBack, which pops one entry.
        composable(Route.RECHARGE.id) {
            RechargeDestination(
                onNavBack = onNavBack,
                scope = this,
                entry = it
            )
        }
        composable(route = Route.PHOTO_POSITION.id) {
            PhotoPositionDestination(
                onNavBack = onNavBack,
                navController = navController,
                scope = this,
                entry = it
            )
        }
        // Each argument fills one path segment, so callers must supply both, and a value
        // containing '/' must be encoded first.
        composable(
            route = "${Route.PHOTO_POSITION_PREDICT.id}/{uri}/{result}"
        ) {
            // The uri and result values reach the screen through this back stack entry, where
            // decodedArgument reverses the caller's encoding.
            PhotoPositionPredictDestination(
                onNavBack = onNavBack,
                scope = this,
                entry = it
            )
        }
        composable(route = Route.MY_DRAWING.id) {
            MyDrawingDestination(
                onNavBack = onNavBack,
                navController = navController,
                scope = this,
                entry = it
            )
        }
        // Position and prompt are path arguments, and both must be present for the route to match.
        composable(
            route = "${Route.IMAGE_PREVIEW.id}/{position}/{prompt}"
        ) {
            // MyDrawingDestination pushes this route with both values passed through Uri.encode.
            // The destination reads them back from this entry.
            ImagePreviewDestination(
                onNavBack = onNavBack,
                scope = this,
                entry = it
            )
        }
        composable(route = Route.RECHARGE_RECORD.id) {
            RechargeRecordDestination(
                onNavBack = onNavBack,
                scope = this,
                entry = it
            )
        }
        composable(route = Route.FEEDBACK.id) {
            FeedbackDestination(
                onNavBack = onNavBack,
                scope = this,
                entry = it
            )
        }
        composable(route = Route.COMMON_QUESTION.id) {
            CommonQuestionDestination(
                onNavBack = onNavBack,
                scope = this,
                entry = it
            )
        }
        composable(route = Route.MORES_SETTING.id) {
            MoreSettingDestination(
                onNavBack = onNavBack,
                navController = navController,
                scope = this,
                entry = it
            )
        }
        // The type segment is required, so the bare route id does not match this destination.
        composable(
            route = "${Route.USER_AGREEMENT_AND_PRIVACY_POLICY.id}/{type}"
        ) {
            // The host never reads the {type} segment; it travels inside the entry handed to
            // UserAgreementDestination.
            UserAgreementDestination(
                onNavBack = onNavBack,
                scope = this,
                entry = it
            )
        }
        // Reached through mainScreenToLogin with a plain navigate, so Login sits above the screen
        // that asked for it and onNavBack returns there.
        composable(route = Route.LOGIN.id) {
            LoginDestination(
                onNavBack = onNavBack,
                navController = navController,
                scope = this,
                entry = it
            )
        }
    }
}


/**
 * Pops back to the graph's start destination and saves the popped tabs' state, so each tab keeps
 * one copy on the back stack. Going back to a tab restores its saved state, and choosing the
 * current tab again does not push a duplicate.
 */
fun NavHostController.navigateSingleTopTo(route: String) =
    this.navigate(route) {
        // findStartDestination follows nested graphs down to the real start destination, and its
        // id is used here. popUpTo without inclusive keeps that entry, so Square stays at the
        // bottom. Example: with Square, Mine, Recharge on the stack, choosing AiDrawing pops and
        // saves Mine and Recharge, leaving Square, AiDrawing. Choosing Mine later brings Mine,
        // Recharge back.
        popUpTo(
            this@navigateSingleTopTo.graph.findStartDestination().id
        ) {
            saveState = true
        }
        // Stops a second copy from being pushed when the chosen tab is already on top, as when its
        // item is tapped twice.
        launchSingleTop = true
        // Brings back the state saved when this tab was popped. With nothing saved, the
        // destination is simply created.
        restoreState = true
    }

/**
 * Same as navigateSingleTopTo, except that it pops up to the given tab route instead of the start
 * destination.
 */
fun NavHostController.navigateAppointTopTo(route: String, tab: String) =
    this.navigate(route) {
        // tab is a route string. The stack is popped down to that tab's entry, which stays, and
        // the popped entries are saved as in navigateSingleTopTo.
        popUpTo(tab) {
            saveState = true
        }
        launchSingleTop = true
        restoreState = true
    }

/**
 * One item per tab, selected while its route is current. The AI drawing item shows the drawable
 * that aiDrawingTabSelected holds, untinted, and switches it through the change callback whenever
 * its selection changes.
 */
@Composable
fun RowScope.mainScreenNavItems(
    currentRoute: String,
    navController: NavHostController,
    aiDrawingTabSelected: Int,
    onAiDrawingTabSelectedChange: (Int) -> Unit
) {
    // MainScreenTab.entries sets the order of the items. Selection is an exact string match, so an
    // argument route such as the image preview selects no item.
    MainScreenTab.entries.forEach { tab ->
        val selected = currentRoute == tab.id
        NavigationBarItem(
            selected = selected,
            onClick = { navController.navigateSingleTopTo(tab.id) },
            icon = {
                if (tab == MainScreenTab.AiDrawing) {
                    // Keyed on selected, so it runs on the first composition and again each time
                    // the selection flips. With Square current the icon becomes ai_drawing_icon,
                    // and choosing the tab switches it to ai_drawing_icon_selected. Until the
                    // effect has run, the initial ai_drawing_icon2 from MainScreen is drawn.
                    LaunchedEffect(selected) {
                        onAiDrawingTabSelectedChange(
                            if (selected) R.drawable.ai_drawing_icon_selected else R.drawable.ai_drawing_icon
                        )
                    }
                    // Color.Unspecified turns off tinting, so the drawable keeps its own colours
                    // instead of taking the bar's selected or unselected colour.
                    Icon(
                        painter = painterResource(aiDrawingTabSelected),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = Color.Unspecified
                    )
                } else {
                    // The other tabs use their vector icon, which the bar tints according to
                    // selection.
                    Icon(imageVector = tab.icon, contentDescription = null)
                }
            },
            label = { Text(tab.label) }
        )
    }
}

/**
 * Uses the same single-top navigation as the AiDrawing item, so the button and the tab lead to one
 * saved copy of that screen.
 */
fun mainScreenFabClick(navController: NavHostController) {
    navController.navigateSingleTopTo(MainScreenTab.AiDrawing.id)
}

/**
 * No popUpTo or single-top options are set: Login is pushed on top of whatever is showing, and
 * back returns there.
 */
fun mainScreenToLogin(navController: NavHostController) {
    navController.navigate(Route.LOGIN.id)
}

/**
 * Pops the top entry and returns to whichever route pushed it. The Boolean result is dropped.
 */
fun mainScreenNavBack(navController: NavHostController) {
    navController.popBackStack()
}
