// Stand-in for the IDE host: a node of the syntax tree with children.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

public class CompositeElement extends TreeElement {
  TreeElement myFirstChild;
  TreeElement myLastChild;

  public CompositeElement(IElementType type) {
    super(type);
  }

  /** Hook for nodes whose children are made when first reached. */
  protected void ensureParsed() {
  }

  @Override
  public TreeElement getFirstChildNode() {
    ensureParsed();
    return myFirstChild;
  }

  @Override
  public TreeElement getLastChildNode() {
    ensureParsed();
    return myLastChild;
  }

  /** Appends the node and the siblings that follow it. */
  public void rawAddChildren(TreeElement first) {
    ensureParsed();
    while (first != null) {
      TreeElement next = first.myNext;
      first.rawRemove();
      first.myParent = this;
      first.myPrev = myLastChild;
      if (myLastChild != null) myLastChild.myNext = first;
      else myFirstChild = first;
      myLastChild = first;
      first = next;
    }
  }

  @Override
  public CharSequence getChars() {
    StringBuilder text = new StringBuilder();
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) text.append(child.getChars());
    return text;
  }

  @Override
  public int getTextLength() {
    int length = 0;
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) length += child.getTextLength();
    return length;
  }

  @Override
  public ASTNode[] getChildren(TokenSet filter) {
    List<ASTNode> result = new ArrayList<>();
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) {
      if (filter == null || filter.contains(child.getElementType())) result.add(child);
    }
    return result.toArray(EMPTY_ARRAY);
  }

  @Override
  public ASTNode findChildByType(IElementType type) {
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) if (child.getElementType() == type) return child;
    return null;
  }

  @Override
  public ASTNode findChildByType(TokenSet types) {
    for (TreeElement child = getFirstChildNode(); child != null; child = child.myNext) if (types.contains(child.getElementType())) return child;
    return null;
  }
}
