/*
 * Holds the rights management row's text as a singleton composable value.
 */
package com.solberel.snaildrawing.mine.moresetting

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The text is set in code and its colour comes from the place where the label is shown.
 */
internal object RightsManagementLabel {
    /**
     * Permission management label, styled with bodyMedium from the current MaterialTheme.
     */
    val content: @Composable () -> Unit = {
        Text(
            "权限管理",
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
