/*
 * Wraps onNavMyDrawing so that invoking this object simply calls it.
 */
package com.solberel.snaildrawing.drawing

internal class GenerationDialogMyDrawings(
    private val onNavMyDrawing: () -> Unit
): () -> Unit {
    override fun invoke() {
        onNavMyDrawing()
    }
}
