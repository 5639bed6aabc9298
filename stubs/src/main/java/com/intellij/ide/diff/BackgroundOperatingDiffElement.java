// Stand-in for the IDE host: a directory-diff item whose copy and delete run in the background and report when done.
package com.intellij.ide.diff;

import com.intellij.openapi.util.Ref;

public interface BackgroundOperatingDiffElement {
  void copyTo(DiffElement container, Ref<String> errorMessage, Ref<DiffElement> diffElement, Runnable onFinish,
              DiffElement targetElement, String path);

  void delete(Ref<String> errorMessage, Runnable onFinish);
}
