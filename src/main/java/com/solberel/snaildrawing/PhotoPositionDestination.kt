/*
 * Hosts PhotoPositionScreen as a pushed route. Back pops it through onNavBack, and its other
 * navigation handler comes from navigateToRoute on the host controller.
 */
package com.solberel.snaildrawing

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solberel.snaildrawing.photoposition.PhotoPositionScreen

@Composable
fun PhotoPositionDestination(
    onNavBack: () -> Unit,
    navController: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    PhotoPositionScreen(
        onNavBack,
        navController.navigateToRoute()
    )
}
