// Stand-in for the IDE host: how far a file's code is highlighted (the level the editor's highlighting-level switch sets).
package com.intellij.codeInsight.daemon.impl.analysis;

public enum FileHighlightingSetting {
  SKIP_HIGHLIGHTING, SKIP_INSPECTION, ESSENTIAL, FORCE_HIGHLIGHTING
}
