/*
 * Wraps a dismiss callback as a function object that forwards each call.
 */
package com.solberel.snaildrawing.version

class VersionUpdateDismiss(private val onDismissRequest:() ->Unit) : ()-> Unit {
    /**
     * Delegates directly to the wrapped lambda, keeping no state of its own.
     */
    override fun invoke(): Unit = onDismissRequest()
}
