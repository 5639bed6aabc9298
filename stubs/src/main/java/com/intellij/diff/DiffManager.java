// Stand-in for the IDE host: the diff viewer service.
package com.intellij.diff;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import java.awt.Window;

public class DiffManager {
  private static final DiffManager INSTANCE = new DiffManager();

  public static DiffManager getInstance() {
    return INSTANCE;
  }

  public DiffRequestPanel createRequestPanel(Project project, Disposable parent, Window window) {
    return new DiffRequestPanel();
  }
}
