/*
 * Singleton callback whose invoke does nothing and returns Unit.
 */
package com.solberel.snaildrawing.drawing

internal object GenerationDialogNoOp: () -> Unit{
    override fun invoke() = Unit
}
