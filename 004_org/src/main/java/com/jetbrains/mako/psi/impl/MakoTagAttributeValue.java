/*
 * Attribute value element; getValue strips the delimiter tokens from its own text, and Mako
 * visitors are sent to visitMakoAttributeValue.
 */
package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.validation.MakoElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * The value of a tag attribute, with its quotes.
 */
public class MakoTagAttributeValue extends MakoPsiElement {
  public MakoTagAttributeValue(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The text between the quotes.
   */
  @NotNull
  public String getValue() {
    ASTNode node = getNode();
    String text = node.getText();
    // Each quote is dropped only when the matching delimiter token is really there: "\"abc\""
    // gives "abc", and an unclosed "\"abc" loses only its opening quote, also giving "abc".
    int start = node.getFirstChildNode() != null && node.getFirstChildNode().getElementType() == MakoTokenTypes.ATTR_START_DELIM ? 1 : 0;
    int end = text.length();
    if (node.getLastChildNode() != null && node.getLastChildNode().getElementType() == MakoTokenTypes.ATTR_END_DELIM && end > start) end--;
    return text.substring(start, end);
  }

  @Override
  protected void acceptMakoVisitor(MakoElementVisitor visitor) {
    visitor.visitMakoAttributeValue(this);
  }

  @Override
  public String toString() {
    return "MakoTagAttributeValue";
  }
}
