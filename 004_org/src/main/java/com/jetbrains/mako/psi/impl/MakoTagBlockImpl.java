package com.jetbrains.mako.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.psi.MakoTagBlock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A predefined Mako tag with its content ("<%include .../>", "<%block> ... </%block>", ...).
 */
public class MakoTagBlockImpl extends MakoPsiElement implements MakoTagBlock {
  public MakoTagBlockImpl(@NotNull ASTNode node) {
    super(node);
  }

  /**
   * The tag's name token: in the opening tag, or in the block itself for a tag that closes itself.
   */
  @Nullable
  private PsiElement getNameElement() {
    MakoTag openTag = findChildByClass(MakoTag.class);
    PsiElement name = openTag == null ? null : openTag.findChildByType(MakoTokenTypes.MAKO_TAG_NAME);
    return name != null ? name : findChildByType(MakoTokenTypes.MAKO_TAG_NAME);
  }

  @Override
  public String getName() {
    PsiElement name = getNameElement();
    return name == null ? null : name.getText();
  }

  @Override
  public TextRange getNameRange() {
    PsiElement name = getNameElement();
    return name == null ? TextRange.EMPTY_RANGE : name.getTextRange();
  }

  /**
   * The value of the tag's attribute of that name (between the quotes), or null.
   */
  @Nullable
  protected String getAttributeValue(String name) {
    MakoTag openTag = findChildByClass(MakoTag.class);
    for (PsiElement holder : new PsiElement[]{openTag, this}) {
      if (holder == null) continue;
      for (PsiElement child = holder.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof MakoTagAttribute && name.equals(((MakoTagAttribute)child).getName())) {
          MakoTagAttributeValue value = ((MakoTagAttribute)child).getValue();
          return value == null ? null : value.getValue();
        }
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return "MakoTagBlock";
  }
}
