/*
 * Holds the user agreement row's text as a singleton composable value.
 */
package com.solberel.snaildrawing.mine.moresetting

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The text colour is not set, so it follows the content colour where the label is placed.
 */
internal object UserAgreementLabel {
    /**
     * User agreement label in bodyMedium, taken from the current theme.
     */
    val content: @Composable () -> Unit = {
        Text(
            "用户协议",
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
