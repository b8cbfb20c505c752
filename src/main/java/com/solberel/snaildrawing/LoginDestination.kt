/*
 * Navigation destination showing the login screen with back and route-navigation callbacks.
 */
package com.solberel.snaildrawing

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solberel.snaildrawing.user.LoginScreen

@Composable
fun LoginDestination(
    onNavBack: () -> Unit,
    navController: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // The second argument sends any route string the screen passes to the shared host controller.
    LoginScreen(
        onNavBack,
        navController.navigateToRoute()
    )
}
