/*
 * A callback object whose invoke does nothing, for places needing a no-argument action.
 */
package com.solberel.snaildrawing.square

internal object ImagePreviewNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
