/*
 * Holds the cancel account row's leading image in a singleton object, so one lambda serves every
 * use.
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
 * At 15dp the icon is smaller than the 25dp icons of the Mine list rows; change the size here
 * alone to resize it.
 */
internal object CancelAccountIcon {
    /**
     * Decorative cancel account icon, fixed at 15dp; a null description leaves it unannounced by
     * accessibility services.
     */
    val content: @Composable () -> Unit = { Image(painterResource(R.drawable.cancel_account_icon), null, Modifier.size(15.dp)) }
}
