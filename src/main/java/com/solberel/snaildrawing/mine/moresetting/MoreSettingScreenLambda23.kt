package com.solberel.snaildrawing.mine.moresetting

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object MoreSettingScreenLambda23 {
    /**
     * Cancel account label, styled with the surrounding MaterialTheme's bodyMedium.
     */
    val lambda23: @Composable () -> Unit = {
        Text(
            "注销账号",
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
