/*
 * Navigation destination for the square screen, passing only the inner padding so the screen can
 * inset its content.
 */
package com.solberel.snaildrawing

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.solberel.snaildrawing.square.SquareScreen

@Composable
internal fun SquareDestination(
    innerPadding: PaddingValues,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    SquareScreen(innerPadding)
}
