/*
 * Holds the user agreement row's trailing arrow in a singleton object.
 */
package com.solberel.snaildrawing.mine.moresetting

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * It uses the same icon as the other setting rows' arrows, so the rows keep a matching trailing
 * marker.
 */
internal object UserAgreementArrow {
    /**
     * The arrow mirrors for right-to-left locales; a null description keeps screen readers silent.
     */
    val content: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null) }
}
