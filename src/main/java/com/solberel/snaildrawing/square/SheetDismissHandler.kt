/*
 * Builds a completion callback that ignores its throwable and clears showBottomSheet only when the
 * sheet is no longer visible, so an interrupted hide leaves the flag set.
 */
package com.solberel.snaildrawing.square

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState

@OptIn(ExperimentalMaterial3Api::class)
internal fun sheetDismissHandler(
    sheetState: SheetState,
    showBottomSheet: MutableState<Boolean>
) = { _: Throwable? ->
    if (sheetState.isVisible.not()) {
        showBottomSheet.value = false
    }
}
