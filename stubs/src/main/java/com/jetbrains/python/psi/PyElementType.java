// Stand-in for the IDE host (the Python plug-in): a token or node type of Python; a node type may make the node's PSI.
package com.jetbrains.python.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PythonLanguage;

import java.util.function.Function;

public class PyElementType extends IElementType {
  private final Function<ASTNode, PsiElement> myPsiMaker;

  public PyElementType(String debugName) {
    this(debugName, (Function<ASTNode, PsiElement>)null);
  }

  /** A node type whose nodes are PSI of the given class, made by its constructor that takes the node. */
  public PyElementType(String debugName, Class<? extends PsiElement> psiClass) {
    this(debugName, node -> {
      try {
        return psiClass.getConstructor(ASTNode.class).newInstance(node);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("No PSI for " + debugName + ": " + e, e);
      }
    });
  }

  public PyElementType(String debugName, Function<ASTNode, PsiElement> psiMaker) {
    super(debugName, PythonLanguage.INSTANCE);
    myPsiMaker = psiMaker;
  }

  /** The PSI of a node of this type, or null where the type makes none of its own. */
  public PsiElement createElement(ASTNode node) {
    return myPsiMaker == null ? null : myPsiMaker.apply(node);
  }
}
