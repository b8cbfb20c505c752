package com.solberel.snaildrawing.mine.moresetting

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object MoreSettingScreenLambda20 {
    /**
     * Permission management label, styled with bodyMedium from the current MaterialTheme.
     */
    val lambda20: @Composable () -> Unit = {
        Text(
            "权限管理",
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
