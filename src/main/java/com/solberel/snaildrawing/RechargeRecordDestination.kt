/*
 * Connects the recharge record route to RechargeRecordScreen. The only navigation it gets is back
 * through onNavBack, which pops this entry.
 */
package com.solberel.snaildrawing

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.solberel.snaildrawing.mine.rechargerecord.RechargeRecordScreen

@Composable
fun RechargeRecordDestination(onNavBack: () -> Unit, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    RechargeRecordScreen(onNavBack)
}
