// Stand-in for the IDE host: a token of the syntax tree.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.tree.IElementType;

public class LeafElement extends TreeElement {
  private CharSequence myText;

  public LeafElement(IElementType type, CharSequence text) {
    super(type);
    myText = text;
  }

  @Override
  public CharSequence getChars() {
    return myText;
  }

  public void replaceWithText(String text) {
    myText = text;
  }

  @Override
  public int getTextLength() {
    return myText.length();
  }
}
