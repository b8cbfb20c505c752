/*
 * Holds the cancel account row's text as a singleton composable value.
 */
package com.solberel.snaildrawing.mine.moresetting

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The text is fixed here rather than read from resources, so a wording change is made in this
 * file.
 */
internal object CancelAccountLabel {
    /**
     * Cancel account label, styled with the surrounding MaterialTheme's bodyMedium.
     */
    val content: @Composable () -> Unit = {
        Text(
            "注销账号",
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
