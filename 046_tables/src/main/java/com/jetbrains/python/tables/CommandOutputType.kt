/*
 * Declares two command output kinds, STREAM and DISPLAY, marked as internal API.
 */
package com.jetbrains.python.debugger.pydev.tables

import com.intellij.openapi.util.IntellijInternalApi

@IntellijInternalApi
enum class CommandOutputType {
  STREAM,
  DISPLAY,
}
