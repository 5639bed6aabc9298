/*
 * Callback for an error; both the throwable and the message may be null.
 */
package com.jetbrains.util

fun interface ErrorHandler {
    fun onError(error: Throwable?, message: String?)
}
