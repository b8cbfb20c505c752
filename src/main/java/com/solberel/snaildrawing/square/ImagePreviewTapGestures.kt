/*
 * Maps taps on the preview image: a double tap restores the default position and zoom, while a
 * long press and a single tap call the given callbacks.
 */
package com.solberel.snaildrawing.square

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectImageTaps(
    offset: MutableState<Offset>,
    zoom: MutableFloatState,
    imageOnLongPress: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    detectTapGestures(
        onDoubleTap = {
            if (offset.value != Offset.Zero || zoom.floatValue != 1f) {
                offset.value = Offset.Zero
                zoom.floatValue = 1f
            }
        },
        onLongPress = { imageOnLongPress() },
        onTap = { onDismissRequest() },
    )
}
