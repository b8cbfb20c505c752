/*
 * Wraps onDismissRequest so that invoking this object simply calls it.
 */
package com.solberel.snaildrawing.drawing

internal class GenerationDialogDismiss(
    private val onDismissRequest: () -> Unit
): () -> Unit {
    override fun invoke() {
        onDismissRequest()
    }

}
