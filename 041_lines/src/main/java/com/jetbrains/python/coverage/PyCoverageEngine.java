package com.jetbrains.python.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.openapi.editor.Editor;

/**
 * The coverage engine of Python files; the lines it reports as executable are shown as they are.
 */
public class PyCoverageEngine extends CoverageEngine {
  public Object[] postProcessExecutableLines(Object[] executableLines, Editor editor) {
    return executableLines;
  }
}
