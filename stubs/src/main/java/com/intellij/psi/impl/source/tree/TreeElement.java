// Stand-in for the IDE host: a node of the syntax tree, linked to its parent and siblings.
package com.intellij.psi.impl.source.tree;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public abstract class TreeElement implements ASTNode {
  private IElementType myType;
  CompositeElement myParent;
  TreeElement myNext;
  TreeElement myPrev;
  private PsiElement myPsi;
  private java.util.Map<com.intellij.openapi.util.Key<?>, Object> myUserData;

  protected TreeElement(IElementType type) {
    myType = type;
  }

  @Override public IElementType getElementType() { return myType; }
  @Override public CompositeElement getTreeParent() { return myParent; }
  @Override public TreeElement getTreeNext() { return myNext; }
  @Override public TreeElement getTreePrev() { return myPrev; }
  @Override public TreeElement getFirstChildNode() { return null; }
  @Override public TreeElement getLastChildNode() { return null; }
  @Override public ASTNode[] getChildren(TokenSet filter) { return EMPTY_ARRAY; }
  @Override public ASTNode findChildByType(IElementType type) { return null; }
  @Override public ASTNode findChildByType(TokenSet types) { return null; }

  @Override
  public String getText() {
    return getChars().toString();
  }

  @Override
  public int getStartOffset() {
    int offset = 0;
    for (TreeElement e = this; e.myParent != null; e = e.myParent) {
      for (TreeElement prev = e.myPrev; prev != null; prev = prev.myPrev) offset += prev.getTextLength();
    }
    return offset;
  }

  @Override
  public TextRange getTextRange() {
    int start = getStartOffset();
    return new TextRange(start, start + getTextLength());
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T> T getUserData(com.intellij.openapi.util.Key<T> key) {
    return myUserData == null ? null : (T)myUserData.get(key);
  }

  @Override
  public <T> void putUserData(com.intellij.openapi.util.Key<T> key, T value) {
    // User data sits in a plain HashMap that is made on the first put and has no locking, unlike
    // the platform's user-data holder, which takes reads and writes from several threads.
    if (myUserData == null) myUserData = new java.util.HashMap<>();
    myUserData.put(key, value);
  }

  /** Takes the node out of its parent. */
  public void rawRemove() {
    if (myParent != null) {
      if (myParent.myFirstChild == this) myParent.myFirstChild = myNext;
      if (myParent.myLastChild == this) myParent.myLastChild = myPrev;
    }
    if (myPrev != null) myPrev.myNext = myNext;
    if (myNext != null) myNext.myPrev = myPrev;
    myParent = null;
    myNext = myPrev = null;
  }

  /** The element itself where it is PSI, else the one its language's parser definition makes for it. */
  @Override
  public PsiElement getPsi() {
    if (this instanceof PsiElement) return (PsiElement)this;
    if (myPsi == null) {
      ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(myType.getLanguage());
      PsiElement psi = definition == null ? null : definition.createElement(this);
      // Python's nodes in another language's file (a template's code) make their PSI as Python's parser definition does
      if (psi == null && myType instanceof com.jetbrains.python.psi.PyElementType) psi = ((com.jetbrains.python.psi.PyElementType)myType).createElement(this);
      if (psi == null && myType instanceof com.jetbrains.python.psi.PyStubElementType) psi = ((com.jetbrains.python.psi.PyStubElementType<?, ?>)myType).createElement(this);
      if (psi == null && myType instanceof com.jetbrains.python.psi.impl.stubs.PyFunctionElementType) psi = ((com.jetbrains.python.psi.impl.stubs.PyFunctionElementType)myType).createElement(this);
      myPsi = psi != null ? psi : new ASTWrapperPsiElement(this);
    }
    return myPsi;
  }

  public PsiFile getContainingFile() {
    TreeElement root = this;
    while (root.myParent != null) root = root.myParent;
    return root instanceof FileElement ? ((FileElement)root).getPsiFile() : null;
  }

  public Project getProject() {
    PsiFile file = getContainingFile();
    return file == null ? null : file.getProject();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myType + ")";
  }
}
