/*
 * Navigation destination for the more-settings screen, wiring its back callback and a route
 * navigator.
 */
package com.solberel.snaildrawing

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solberel.snaildrawing.mine.moresetting.MoreSettingScreen

@Composable
fun MoreSettingDestination(
    onNavBack: () -> Unit,
    navController: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // Lets the screen open any route by its string through the host controller.
    MoreSettingScreen(
        onNavBack,
        navController.navigateToRoute()
    )
}
