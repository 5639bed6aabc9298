// Stand-in for the IDE host: receives a process's text with its output type (as attributes).
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public interface ColoredTextListener {
  void coloredTextAvailable(String text, Key attributes);
}
