/*
 * Sends reported errors to a java.util.logging Logger at SEVERE level.
 */
package com.jetbrains.util

import java.util.logging.Level
import java.util.logging.Logger

class LoggingErrorHandler(private val logger: Logger) : ErrorHandler {

    override fun onError(error: Throwable?, message: String?) {
        if (error == null)
            logger.severe(message)
        else {
            // Logs the message on its own line only when it differs from the exception's message.
            if (message != error.message)
                logger.severe(message)
            // Passing the Throwable lets the logger record its stack trace.
            logger.log(Level.SEVERE, error.message, error)
        }

    }
}
