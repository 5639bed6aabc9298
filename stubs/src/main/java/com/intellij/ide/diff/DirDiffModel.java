// Stand-in for the IDE host: the rows of a directory-diff window, rebuilt from its two sides.
package com.intellij.ide.diff;

public interface DirDiffModel {
  DirDiffSettings getSettings();

  void reloadModel(boolean userForced);
}
