// Stand-in for the IDE host: an extra action of a directory-diff window that is handed the window's model.
package com.intellij.ide.diff;

public interface DirDiffModelHolder {
  void setModel(DirDiffModel model);
}
