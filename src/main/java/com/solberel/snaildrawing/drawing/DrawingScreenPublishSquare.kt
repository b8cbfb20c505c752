/*
 * Toggle callback that hides the keyboard and passes the publish flag to
 * DrawingViewModel.setIsPublishSquare.
 */
package com.solberel.snaildrawing.drawing

import android.app.Activity
import android.content.Context
import com.solberel.snaildrawing.common.Common

internal class DrawingScreenPublishSquare(
    private val context: Context,
    private val drawingViewModel: DrawingViewModel
): (Boolean) -> Unit{
    override fun invoke(isPublishSquare: Boolean) {
        // The context must be an Activity, or this cast throws.
        Common.hideKeyboard(context as Activity)
        drawingViewModel.setIsPublishSquare(isPublishSquare)
    }
}
