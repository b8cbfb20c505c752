/*
 * Navigation destination that shows the common-question screen and hands it the back callback so
 * it can close itself.
 */
package com.solberel.snaildrawing

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.solberel.snaildrawing.mine.commonquestion.CommonQuestionScreen

@Composable
fun CommonQuestionDestination(onNavBack: () -> Unit, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    CommonQuestionScreen(onNavBack)
}
