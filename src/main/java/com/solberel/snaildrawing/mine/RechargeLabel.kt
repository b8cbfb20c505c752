/*
 * Holds a composable lambda with a RowScope receiver, so it can only be invoked inside row
 * content; it shows a short fixed Chinese label.
 */
package com.solberel.snaildrawing.mine

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * bodySmall, not bodyMedium as in the title lambdas, so this label renders in the smaller style.
 */
val RechargeLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = "充值",
        style = MaterialTheme.typography.bodySmall
    )
}
