package com.solberel.snaildrawing.square

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.graphics.GraphicsLayerScope

/**
 * State is read on each invoke, so the layer picks up the current zoom; one zoom value scales both
 * axes equally. The offset modifier alone moves the card, so the layer adds no translation.
 */
internal class ImagePreviewGraphicsLayer(
    private val zoom: MutableFloatState,
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        graphicsLayer.scaleX = zoom.floatValue
        graphicsLayer.scaleY = zoom.floatValue
    }
}
