package com.jetbrains.javascript.debugger

import com.intellij.util.Url

/** A debug process whose VM names scripts by file path: makes the pattern a breakpoint's script path must match. */
interface FilePathRegExpCreator {
  fun createFilePathRegExp(url: Url, caseSensitive: Boolean, debugProcess: JavaScriptDebugProcess<*>): String
}
