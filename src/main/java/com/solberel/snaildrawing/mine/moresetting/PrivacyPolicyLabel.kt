/*
 * Holds the privacy policy row's text as a singleton composable value.
 */
package com.solberel.snaildrawing.mine.moresetting

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Because the text has no explicit colour, it takes the content colour of wherever it is placed.
 */
internal object PrivacyPolicyLabel {
    /**
     * Privacy policy label; its text style follows the active MaterialTheme bodyMedium.
     */
    val content: @Composable () -> Unit = {
        Text(
            "隐私政策",
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
