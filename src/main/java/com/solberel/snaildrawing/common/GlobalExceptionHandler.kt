/*
 * Logs every uncaught exception and passes it on. The default argument captures whatever handler
 * is current when the object is built, so it is constructed before being installed as the default.
 * When there was no earlier handler, the exception is only logged.
 */
package com.solberel.snaildrawing.common

import android.util.Log

/**
 * Logs an uncaught exception, then hands it on to the handler that was the default before this one
 * was installed, so the process still ends as it would have.
 */
class GlobalExceptionHandler(
    private val previousHandler: Thread.UncaughtExceptionHandler? =
        Thread.getDefaultUncaughtExceptionHandler()
) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        Log.e(Constants.GLOBAL_EXCEPTION_HANDLER_LOG, "uncaught exception in ${thread.name}", throwable)
        previousHandler?.uncaughtException(thread, throwable)
    }
}
