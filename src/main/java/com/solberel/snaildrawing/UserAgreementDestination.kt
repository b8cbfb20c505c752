/*
 * Shows the agreement and privacy screen for the type argument read from the back stack entry.
 */
package com.solberel.snaildrawing

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.solberel.snaildrawing.mine.moresetting.UserAgreementAndPrivacyPolicyScreen

@Composable
fun UserAgreementDestination(onNavBack: () -> Unit, scope: AnimatedContentScope, entry: NavBackStackEntry) {
    // Absent arguments or a missing type key default to "1".
    val type = entry.arguments?.getString("type") ?: "1"
    UserAgreementAndPrivacyPolicyScreen(type, onNavBack)
}
