// Stand-in for the IDE host: shows a diff or merge request.
package com.intellij.openapi.diff;

public interface DiffTool {
  void show(DiffRequest request);

  boolean canShow(DiffRequest request);
}
