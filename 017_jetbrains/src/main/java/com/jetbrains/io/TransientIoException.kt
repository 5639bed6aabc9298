/*
 * IOException meant to mark a failure as transient, reusing the cause's message when none is
 * given.
 */
package com.jetbrains.io

import java.io.IOException

class TransientIoException(message: String? = null, cause: IOException? = null) : IOException(message ?: cause?.message, cause)
