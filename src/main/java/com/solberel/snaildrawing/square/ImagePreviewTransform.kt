/*
 * Turns pan and pinch gestures into updates of the shared offset and zoom state.
 */
package com.solberel.snaildrawing.square

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectImageTransform(
    offset: MutableState<Offset>,
    zoom: MutableFloatState,
) {
    detectTransformGestures(
        panZoomLock = false,
        onGesture = { _, pan, gestureZoom, _ ->
            offset.value += pan
            zoom.floatValue *= gestureZoom
        },
    )
}
