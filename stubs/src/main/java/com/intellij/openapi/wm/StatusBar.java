// Stand-in for the IDE host: the status bar of a frame.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public interface StatusBar {
  Project getProject();
}
