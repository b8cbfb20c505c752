package com.solberel.snaildrawing

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.solberel.snaildrawing.mine.mydrawing.ImagePreviewScreen

@Composable
fun ImagePreviewDestination(onNavBack: () -> Unit, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    val (position, prompt) = entry.formDecodedArguments("position", "prompt")
    ImagePreviewScreen(position, prompt, onNavBack)
}
