/*
 * Decodes the uri and result path arguments with decodedArgument, parses the first into a Uri, and
 * shows PhotoPositionPredictScreen, with back popping the route.
 */
package com.solberel.snaildrawing

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.solberel.snaildrawing.photoposition.PhotoPositionPredictScreen

@Composable
fun PhotoPositionPredictDestination(onNavBack: () -> Unit, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    PhotoPositionPredictScreen(Uri.parse(entry.decodedArgument("uri")), entry.decodedArgument("result"), onNavBack)
}
