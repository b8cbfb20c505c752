/*
 * Adapts an animated IntOffset State to a function from Density to IntOffset, so an animated
 * offset can be given where such a lambda is taken.
 */
package com.solberel.snaildrawing.square

import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset

/**
 * Holds the State itself, not its value, so every call sees the latest animation frame.
 */
internal class ImagePreviewOffset(
    private val animateOffset: State<IntOffset>,
) : (Density) -> IntOffset {
    /**
     * Density is unused because the offset is already in whole pixels.
     */
    override fun invoke(density: Density): IntOffset {
        // The State is read at call time, so the caller gets whatever offset the animation has
        // reached at that moment.
        return animateOffset.value
    }
}
