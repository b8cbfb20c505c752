/*
 * Holds the privacy policy row's leading image as one shared composable value.
 */
package com.solberel.snaildrawing.mine.moresetting

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.solberel.snaildrawing.R

/**
 * The image comes from the privacy_policy_icon drawable, and its 15dp size matches the other
 * setting rows' icons.
 */
internal object PrivacyPolicyIcon {
    /**
     * Decorative privacy policy icon sized 15dp; a null description means screen readers skip it.
     */
    val content: @Composable () -> Unit = { Image(painterResource(R.drawable.privacy_policy_icon), null, Modifier.size(15.dp)) }
}
