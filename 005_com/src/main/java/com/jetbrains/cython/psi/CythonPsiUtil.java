package com.jetbrains.cython.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

/**
 * The name of a Cython element stands in its name declarator.
 */
public class CythonPsiUtil {
  private CythonPsiUtil() {
  }

  /**
   * The name's node, or null where the element has no name declarator or the declarator no name.
   */
  public static ASTNode getNameNode(CythonNamedElement element) {
    final CythonNameDecl decl = element.getNameDecl();
    return decl != null ? decl.getNameNode() : null;
  }

  /**
   * Renaming needs the host's element factory, which makes no Cython name here: the element stays as it is.
   */
  public static PsiElement setName(CythonNamedElement element, String name) throws IncorrectOperationException {
    return element;
  }
}
