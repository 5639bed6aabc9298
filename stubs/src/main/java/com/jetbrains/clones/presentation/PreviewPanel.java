// Stand-in for the IDE host's duplicates engine: makes the diff content of a fragment.
package com.jetbrains.clones.presentation;

import com.intellij.diff.contents.DiffContent;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.project.Project;

public final class PreviewPanel {
  public static DiffContent createContent(Project project, RangeMarker rangeMarker) {
    return null;
  }
}
