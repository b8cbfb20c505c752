/*
 * Holds a composable lambda that paints the drawable feedback_icon from app resources as a
 * decorative image.
 */
package com.solberel.snaildrawing.mine

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.solberel.snaildrawing.R

/**
 * Modifier.size fixes both sides at 25.dp, so the drawable's own dimensions do not change the
 * layout.
 */
val FeedbackIcon: @Composable () -> Unit = {
    Image(
        painter = painterResource(R.drawable.feedback_icon),
        contentDescription = null,
        modifier = Modifier.size(25.dp)
    )
}
