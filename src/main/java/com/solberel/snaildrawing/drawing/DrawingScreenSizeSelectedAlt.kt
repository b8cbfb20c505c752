/*
 * Selection callback with the same body as DrawingScreenSizeSelected: it hides the keyboard, then
 * calls DrawingViewModel.setSizeSelected.
 */
package com.solberel.snaildrawing.drawing

import android.app.Activity
import android.content.Context
import com.solberel.snaildrawing.common.Common
import com.solberel.snaildrawing.common.SelectedType

internal class DrawingScreenSizeSelectedAlt(
    private val context: Context,
    private val drawingViewModel: DrawingViewModel
): (SelectedType) -> Unit {
    override fun invoke(selected: SelectedType) {
        // The context must be an Activity, or this cast throws before the size is set.
        Common.hideKeyboard(context as Activity)
        drawingViewModel.setSizeSelected(selected)
    }

}
