/*
 * Wraps the JDK's System.Logger. Logger.tag builds an instance that looks up its platform logger
 * once by tag. The debug, info, warn and error helpers map to JDK levels, with warn mapped to
 * WARNING.
 */
package com.jetbrains.app.logger

/**
 * A tagged logger of the app code; messages go to the JDK's platform logger under the tag's name.
 */
class Logger private constructor(val tag: String) {
    private val platformLogger: System.Logger = System.getLogger(tag)

    fun log(level: System.Logger.Level, message: String, throwable: Throwable? = null) {
        // Uses the overload without a throwable when none is given.
        if (throwable == null) platformLogger.log(level, message) else platformLogger.log(level, message, throwable)
    }

    companion object {
        internal fun create(tag: String): Logger = Logger(tag)
    }
}

/**
 * Builds a new Logger on each call, because create is not cached.
 */
fun Logger.Companion.tag(tag: String): Logger = create(tag)

fun Logger.debug(message: String, throwable: Throwable? = null) = log(System.Logger.Level.DEBUG, message, throwable)

fun Logger.info(message: String, throwable: Throwable? = null) = log(System.Logger.Level.INFO, message, throwable)

fun Logger.warn(message: String, throwable: Throwable? = null) = log(System.Logger.Level.WARNING, message, throwable)

fun Logger.error(message: String, throwable: Throwable? = null) = log(System.Logger.Level.ERROR, message, throwable)
