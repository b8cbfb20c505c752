package com.solberel.snaildrawing

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.solberel.snaildrawing.photoposition.PhotoPositionPredictScreen

@Composable
fun PhotoPositionPredictDestination(onNavBack: () -> Unit, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    val (uri, result) = entry.formDecodedArguments("uri", "result")
    PhotoPositionPredictScreen(Uri.parse(uri), result, onNavBack)
}
