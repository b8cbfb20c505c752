/*
 * Forwards each prompt string unchanged to DrawingViewModel.setPrompt, without hiding the
 * keyboard.
 */
package com.solberel.snaildrawing.drawing

internal class DrawingScreenSetPrompt(
    private val drawingViewModel: DrawingViewModel
): (String) -> Unit{
    override fun invoke(msg: String) {
        drawingViewModel.setPrompt(msg)
    }

}
