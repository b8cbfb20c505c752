/*
 * Connects the recharge route to RechargeScreen, whose only navigation is back through onNavBack,
 * which pops this entry.
 */
package com.solberel.snaildrawing

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.solberel.snaildrawing.mine.recharge.RechargeScreen

@Composable
fun RechargeDestination(onNavBack: () -> Unit, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    RechargeScreen(onNavBack)
}
