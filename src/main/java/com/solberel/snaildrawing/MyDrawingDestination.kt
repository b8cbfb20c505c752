package com.solberel.snaildrawing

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
    // Position and prompt arrive encoded, each filling one path segment of the preview route.
    MyDrawingScreen(onNavBack) { position, prompt ->
        navController.navigate("${Route.IMAGE_PREVIEW.id}/$position/$prompt")
    }
}
