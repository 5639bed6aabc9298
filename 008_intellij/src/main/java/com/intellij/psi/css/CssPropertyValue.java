package com.intellij.psi.css;

import com.intellij.psi.PsiElement;
import com.intellij.psi.css.impl.util.table.CssCompletionContext;
import com.intellij.psi.css.impl.util.table.CssTableValue;

import java.util.List;

/**
 * A node of the tree of values a property accepts.
 */
public interface CssPropertyValue extends CssTableValue<CssPropertyValue, Object> {
  /** The property that a "ref" value stands for; null for other values. */
  String getRefName();

  int getMaxCompletionContextLength();

  int getCompletionCount(CssCompletionContext context);

  boolean isCompleted(CssCompletionContext context);

  boolean isValueBelongs(PsiElement element);

  List<? extends CssPropertyValue> getVariants(CssCompletionContext context);
}
