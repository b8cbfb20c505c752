package com.solberel.snaildrawing

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.solberel.snaildrawing.common.Route
import com.solberel.snaildrawing.drawing.DrawingScreen

@Composable
internal fun DrawingDestination(
    innerPadding: PaddingValues,
    toLoginScreen: () -> Unit,
    navController: NavHostController,
    scope: AnimatedContentScope,
    entry: NavBackStackEntry,
) {
    // Each callback navigates through the same controller. The preview route puts the URL-encoded
    // position and prompt into path segments, Uri-encoded once more since Navigation decodes path
    // arguments once: position 2 with prompt "cat" gives "<IMAGE_PREVIEW id>/2/cat".
    DrawingScreen(
        innerPadding,
        toLoginScreen,
        { navController.navigate(Route.MY_DRAWING.id) },
        { navController.navigate(Route.COMMON_QUESTION.id) },
        { navController.navigate(Route.RECHARGE.id) },
        { position, prompt ->
            navController.navigate("${Route.IMAGE_PREVIEW.id}/${Uri.encode(position)}/${Uri.encode(prompt)}")
        }
    )
}
