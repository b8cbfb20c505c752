/*
 * Shows the image preview for the position and prompt path arguments, each turned back into the
 * caller's text by decodedArgument, and pops the route through onNavBack.
 */
package com.solberel.snaildrawing

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.solberel.snaildrawing.mine.mydrawing.ImagePreviewScreen

@Composable
fun ImagePreviewDestination(onNavBack: () -> Unit, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    ImagePreviewScreen(entry.decodedArgument("position"), entry.decodedArgument("prompt"), onNavBack)
}
