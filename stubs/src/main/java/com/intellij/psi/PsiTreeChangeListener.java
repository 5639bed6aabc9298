// Stand-in for the IDE host: a listener of the changes of parsed files' trees (registered as psi.treeChangeListener).
package com.intellij.psi;

public interface PsiTreeChangeListener extends java.util.EventListener {
  void beforeChildRemoval(PsiTreeChangeEvent event);

  void beforeChildReplacement(PsiTreeChangeEvent event);

  void childAdded(PsiTreeChangeEvent event);

  void childRemoved(PsiTreeChangeEvent event);

  void childReplaced(PsiTreeChangeEvent event);
}
