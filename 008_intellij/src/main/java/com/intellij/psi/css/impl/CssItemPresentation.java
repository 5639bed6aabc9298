/*
 * Navigation presentation for a CSS element. It shows the text of the element's grandparent and
 * the path of the containing file, with no icon and no text attributes.
 */
package com.intellij.psi.css.impl;

import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.browse.BrowseCssStylesUtil;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CssItemPresentation implements ItemPresentation {
  private final PsiElement myElement;

  CssItemPresentation(@NotNull final PsiElement element) {
    myElement = element;
  }

  public String getPresentableText() {
    // Uses the grandparent's full text, so the element must be nested at least two levels deep; a
    // missing parent throws.
    return myElement.getParent().getParent().getText();
  }

  @Nullable
  public String getLocationString() {
    // Location is the containing file's path as formatted by BrowseCssStylesUtil.
    return BrowseCssStylesUtil.getFilePathPresentation(myElement.getContainingFile());
  }

  @Nullable
  public Icon getIcon(boolean open) {
    return null;
  }

  @Nullable
  public TextAttributesKey getTextAttributesKey() {
    return null;
  }
}
