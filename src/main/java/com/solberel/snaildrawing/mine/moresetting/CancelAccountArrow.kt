/*
 * Holds the cancel account row's trailing arrow in a singleton object.
 */
package com.solberel.snaildrawing.mine.moresetting

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * Every caller shares the one content lambda, since an object has only one instance.
 */
internal object CancelAccountArrow {
    /**
     * The auto-mirrored arrow points toward the row's end in either layout direction; its
     * description is null.
     */
    val content: @Composable () -> Unit = { Icon(Icons.AutoMirrored.Outlined.KeyboardArrowRight, null) }
}
