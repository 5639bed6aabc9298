// Stand-in for the IDE host: a node of the syntax tree with children.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.PsiElementArrayConstructor;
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

  /** The PSI of the children whose types are in the filter (all children for null). */
  public <T extends PsiElement> T[] getChildrenAsPsiElements(TokenSet filter, PsiElementArrayConstructor<T> constructor) {
    ASTNode[] nodes = getChildren(filter);
    T[] result = constructor.newPsiElementArray(nodes.length);
    for (int i = 0; i < nodes.length; i++) {
      @SuppressWarnings("unchecked") T psi = (T)nodes[i].getPsi();
      result[i] = psi;
    }
    return result;
  }

  /** Puts the nodes from first to last (taken from where they are) before or after the anchor, or at the end. */
  public TreeElement addInternal(TreeElement first, ASTNode last, ASTNode anchor, Boolean before) {
    // The nodes are moved by plain link updates and no change events are sent, unlike the
    // platform, where adding children goes through its change machinery and notifies listeners.
    List<TreeElement> nodes = new ArrayList<>();
    for (TreeElement e = first; e != null; e = e.myNext) {
      nodes.add(e);
      if (e == last) break;
    }
    TreeElement next = anchor == null ? null : Boolean.TRUE.equals(before) ? (TreeElement)anchor : ((TreeElement)anchor).myNext;
    for (TreeElement node : nodes) {
      node.rawRemove();
      if (next == null) {
        rawAddChildren(node);
        continue;
      }
      node.myParent = this;
      node.myNext = next;
      node.myPrev = next.myPrev;
      if (next.myPrev != null) next.myPrev.myNext = node;
      else myFirstChild = node;
      next.myPrev = node;
    }
    return first;
  }
}
