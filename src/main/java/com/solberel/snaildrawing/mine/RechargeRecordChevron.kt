/*
 * Holds a composable lambda showing the outlined right-chevron icon; the null content description
 * marks it as decorative.
 */
package com.solberel.snaildrawing.mine

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

val RechargeRecordChevron: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Outlined.ChevronRight,
        contentDescription = null
    )
}
