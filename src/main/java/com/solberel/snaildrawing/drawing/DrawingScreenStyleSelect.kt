/*
 * Selection callback that hides the keyboard and passes the chosen SelectedType to
 * DrawingViewModel.setStyleSelect.
 */
package com.solberel.snaildrawing.drawing

import android.app.Activity
import android.content.Context
import com.solberel.snaildrawing.common.Common
import com.solberel.snaildrawing.common.SelectedType

internal class DrawingScreenStyleSelect(
    private val context: Context,
    private val drawingViewModel: DrawingViewModel
): (SelectedType) -> Unit {
    override fun invoke(selected: SelectedType) {
        // Throws ClassCastException unless context is an Activity, and the style is then left
        // unset.
        Common.hideKeyboard(context as Activity)
        drawingViewModel.setStyleSelect(selected)
    }

}
