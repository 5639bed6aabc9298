/*
 * Tells code completion how sure it is that the lookup should take focus inside CSS. It is sure
 * only at the first child of a declaration, which is the property name, and not when that text
 * starts with "-".
 */
package com.intellij.psi.css.impl;

import com.intellij.codeInsight.completion.CompletionConfidence;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssDeclaration;
import com.intellij.util.ThreeState;

import org.jetbrains.annotations.NotNull;

public class CssCompletionConfidence extends CompletionConfidence {
  @NotNull
  public ThreeState shouldFocusLookup(@NotNull CompletionParameters parameters) {
    final PsiElement position = parameters.getPosition();
    final PsiElement parent = position.getParent();
    // Only the property-name position of a declaration counts. Values and other places stay
    // UNSURE.
    if (parent instanceof CssDeclaration && parent.getFirstChild() == position) {
      final String s = position.getText();
      // Example: a position whose text begins "-w" gives UNSURE, while "col" gives YES.
      if (s != null && s.startsWith("-")) {
        return ThreeState.UNSURE;
      }
      return ThreeState.YES;
    }
    return ThreeState.UNSURE;
  }
}
