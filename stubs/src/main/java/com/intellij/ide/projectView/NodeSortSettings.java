// Stand-in for the IDE host: the project view's sorting settings.
package com.intellij.ide.projectView;

public interface NodeSortSettings {
  boolean isFoldersAlwaysOnTop();
}
