/*
 * Holds the privacy policy row's trailing arrow in a singleton object.
 */
package com.solberel.snaildrawing.mine.moresetting

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * It is built from the same icon and null description as the other setting rows' arrows, so all
 * these rows look alike.
 */
internal object PrivacyPolicyArrow {
    /**
     * Trailing arrow, auto-mirrored in right-to-left layouts; a null description means nothing is
     * announced.
     */
    val content: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null) }
}
