/*
 * Wraps a NavHostController as a callable that navigates to any route string passed to it.
 */
package com.solberel.snaildrawing

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

@Composable
fun NavHostController.navigateToRoute(): (String) -> Unit{
    // Not remembered, so each recomposition builds a new wrapper.
    return NavigateToRoute(this)
 }

private class NavigateToRoute(
    private val navController: NavHostController, )
    : (String) -> Unit {
    override fun invoke(route: String) {
        navController.navigate(route)
    }
}
