/*
 * Click handler that writes the clicked item into currentImage, then sets showImagePreview to
 * true; both are MutableState supplied by the caller, so whatever reads them recomposes with the
 * new image shown.
 */
package com.solberel.snaildrawing.square

import androidx.compose.runtime.MutableState
import com.solberel.snaildrawing.model.SquareImage

internal class SquareScreenImageClick(
    private val item: SquareImage,
    private val currentImage: MutableState<SquareImage>,
    private val showImagePreview: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        currentImage.value = item
        showImagePreview.value = true
    }
}
