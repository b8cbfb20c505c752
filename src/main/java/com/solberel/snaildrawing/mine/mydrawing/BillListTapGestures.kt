/*
 * Installs tap detection on a pointer input scope: a long press saves the bill's image, and a
 * plain tap opens its preview.
 */
package com.solberel.snaildrawing.mine.mydrawing

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

import com.solberel.snaildrawing.model.Bill

internal suspend fun PointerInputScope.billListTapGestures(
    bill: Bill,
    onSaveImageClick: (String?) -> Unit,
    toImagePreviewScreen: (String?, String?) -> Unit,
) {
    // detectTapGestures suspends while it listens, so this must run inside a pointer input
    // coroutine.
    return this.detectTapGestures(
        onLongPress = BillListSaveTapHandler(onSaveImageClick, bill),
        onTap = BillListPreviewTapHandler(toImagePreviewScreen, bill),
    )
}
