/*
 * Shows MyDrawingScreen and turns its item callback into a push of the image preview route, so
 * back from the preview returns to this list. ImagePreviewDestination then reads the two segments
 * back with decodedArgument.
 */
package com.solberel.snaildrawing

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solberel.snaildrawing.common.Route
import com.solberel.snaildrawing.mine.mydrawing.MyDrawingScreen

@Composable
fun MyDrawingDestination(
    onNavBack: () -> Unit,
    navController: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // Position and prompt arrive URL-encoded, each filling one path segment of the preview route;
    // Uri.encode keeps them so through Navigation's own decoding.
    MyDrawingScreen(onNavBack) { position, prompt ->
        navController.navigate("${Route.IMAGE_PREVIEW.id}/${Uri.encode(position)}/${Uri.encode(prompt)}")
    }
}
