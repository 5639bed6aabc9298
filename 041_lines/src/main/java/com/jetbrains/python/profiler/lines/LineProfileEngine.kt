/*
 * Overrides a single post-processing hook of the Python coverage engine and inherits everything
 * else.
 */
package com.jetbrains.python.profiler.lines

import com.intellij.openapi.editor.Editor
import com.jetbrains.python.coverage.PyCoverageEngine

/**
 * Coverage engine that returns executable lines unchanged.
 */
class LineProfileEngine : PyCoverageEngine() {
  override fun postProcessExecutableLines(executableLines: Array<Any>?, editor: Editor?): Array<Any> {
    // A null input becomes an empty array, so the result is never null.
    return executableLines ?: emptyArray()
  }
}
