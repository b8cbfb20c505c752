/*
 * Connects the Mine tab route to MineScreen. Padding and the login callback pass straight through
 * from MainNavHost. Both navigation handlers are built from the host's own controller, so anything
 * they open lands on the tabs' back stack.
 */
package com.solberel.snaildrawing

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solberel.snaildrawing.mine.MineScreen

@Composable
internal fun MineDestination(
    innerPadding: PaddingValues,
    toLoginScreen: () -> Unit,
    navController: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // The recharge button and every list row navigate through the same controller.
    MineScreen(
        innerPadding,
        toLoginScreen,
        RechargeNavigation(navController),
        navController.navigateToRoute()
    )
}
