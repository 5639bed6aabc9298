// Stand-in for the IDE host: a node that keeps its text and is parsed by its type when its children are first reached.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;

public class LazyParseableElement extends CompositeElement {
  private CharSequence myText;

  public LazyParseableElement(IElementType type, CharSequence text) {
    super(type);
    myText = text;
  }

  @Override
  protected void ensureParsed() {
    if (myText == null) return;
    CharSequence text = myText;
    myText = null;
    if (!(getElementType() instanceof ILazyParseableElementType)) return;
    ASTNode parsed = ((ILazyParseableElementType)getElementType()).parseContents(new Chameleon(this, text));
    if (parsed != null && parsed.getElementType() == getElementType() && parsed.getFirstChildNode() != null) parsed = parsed.getFirstChildNode();
    if (parsed instanceof TreeElement) rawAddChildren((TreeElement)parsed);
  }

  @Override
  public CharSequence getChars() {
    return myText != null ? myText : super.getChars();
  }

  @Override
  public int getTextLength() {
    return myText != null ? myText.length() : super.getTextLength();
  }

  /** What the type's parser sees of the node while it is parsed: its text and its place. */
  private static final class Chameleon extends LeafElement {
    private final LazyParseableElement myOwner;

    Chameleon(LazyParseableElement owner, CharSequence text) {
      super(owner.getElementType(), text);
      myOwner = owner;
    }

    @Override public CompositeElement getTreeParent() { return myOwner.getTreeParent(); }
    @Override public com.intellij.psi.PsiElement getPsi() { return myOwner.getPsi(); }
    @Override public com.intellij.psi.PsiFile getContainingFile() { return myOwner.getContainingFile(); }
  }
}
