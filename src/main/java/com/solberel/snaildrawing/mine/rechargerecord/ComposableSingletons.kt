/*
 * Holds a composable lambda that draws the recharge record screen body from the scaffold's inner
 * padding and a snackbar host state.
 */
package com.solberel.snaildrawing.mine.rechargerecord

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Being an object, its lambda is created once and reused by every caller.
 */
internal object ComposableSingletons {
    // Screen content: the record list padded by the scaffold's inner padding.
    val rechargeRecordContent: @Composable (PaddingValues, SnackbarHostState) -> Unit =
        { innerPadding, snackBarHostState ->
            RechargeRecordContent(Modifier.padding(innerPadding), snackBarHostState)
        }
}
