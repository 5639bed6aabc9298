package com.jetbrains.integrations.testrail.imports

import java.io.IOException

/**
 * An I/O failure that a retry can't mend (the target folder is a file, or is not empty without force): the import
 * stops with this message.
 */
class UnrecoverableIoException(message: String, cause: Throwable? = null) : IOException(message, cause)
