/*
 * Holds a composable lambda that renders a fixed Chinese title string in bodyMedium from the
 * current MaterialTheme.
 */
package com.solberel.snaildrawing.mine

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val MyDrawingTitle: @Composable () -> Unit = {
    Text(
        text = "我的作图",
        style = MaterialTheme.typography.bodyMedium
    )
}
