package com.solberel.snaildrawing.square

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.IntOffset

/**
 * State is read on each invoke, so the layer picks up the current offset and zoom; one zoom value
 * scales both axes equally.
 */
internal class ImagePreviewGraphicsLayer(
    private val animateOffset: State<IntOffset>,
    private val zoom: MutableFloatState,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.translationX = animateOffset.value.x.toFloat()
        graphicsLayer.translationY = animateOffset.value.y.toFloat()
        graphicsLayer.scaleX = zoom.floatValue
        graphicsLayer.scaleY = zoom.floatValue
    }
}
