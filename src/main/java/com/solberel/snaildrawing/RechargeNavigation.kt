/*
 * Callable with no arguments that navigates the held controller to the recharge route.
 */
package com.solberel.snaildrawing

import androidx.navigation.NavHostController
import com.solberel.snaildrawing.common.Route

internal class RechargeNavigation(
    private val navController: NavHostController, )
    : () -> Unit {
    override fun invoke() {
        navController.navigate(Route.RECHARGE.id)
    }
}
