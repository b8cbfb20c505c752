package com.solberel.snaildrawing.square

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

// At the start of each gesture, an unzoomed image is moved back to its origin.
suspend fun PointerInputScope.awaitImageZoomReset(
    zoom: MutableFloatState,
    offset: MutableState<Offset>,
) {
    awaitEachGesture {
        // Exact comparison: a pinch seldom lands on exactly 1f, so this mostly applies before any
        // zoom or after a double-tap reset.
        if (zoom.floatValue == 1f) {
            offset.value = Offset.Zero
        }
        // Waiting for the lift keeps the check to once per touch sequence.
        waitForUpOrCancellation()
    }
}
