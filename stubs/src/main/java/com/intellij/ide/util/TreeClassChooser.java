// Stand-in for the IDE host: a dialog that picks a class from a tree.
package com.intellij.ide.util;

import com.intellij.psi.PsiClass;

public interface TreeClassChooser {
  PsiClass getSelected();

  void showDialog();

  interface ClassFilter {
    boolean isAccepted(PsiClass aClass);
  }
}
