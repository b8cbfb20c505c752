/*
 * Navigation destination that renders the feedback screen and passes along the back callback for
 * leaving it.
 */
package com.solberel.snaildrawing

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.solberel.snaildrawing.mine.feedback.FeedbackScreen

@Composable
fun FeedbackDestination(onNavBack: () -> Unit, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    FeedbackScreen(onNavBack)
}
