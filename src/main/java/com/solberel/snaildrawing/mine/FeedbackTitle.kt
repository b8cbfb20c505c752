/*
 * Holds a composable lambda that renders a fixed Chinese title string using the theme's bodyMedium
 * typography.
 */
package com.solberel.snaildrawing.mine

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val FeedbackTitle: @Composable () -> Unit = {
    Text(
        text = "投诉举报",
        style = MaterialTheme.typography.bodyMedium
    )
}
