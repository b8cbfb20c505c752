/*
 * Holds a composable lambda showing a fixed Chinese title, styled with the theme's bodyMedium
 * typography.
 */
package com.solberel.snaildrawing.mine

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val MoreSettingsTitle: @Composable () -> Unit = {
    Text(
        text = "更多设置",
        style = MaterialTheme.typography.bodyMedium
    )
}
