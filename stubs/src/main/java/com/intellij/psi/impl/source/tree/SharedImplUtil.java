// Stand-in for the IDE host: what a node's tree shares (char table, PSI manager).
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.util.CharTable;

public final class SharedImplUtil {
  public static CharTable findCharTableByTree(ASTNode tree) {
    return text -> text;
  }

  public static PsiManager getManagerByTree(ASTNode tree) {
    PsiElement psi = tree.getPsi();
    return psi == null ? null : psi.getManager();
  }
}
