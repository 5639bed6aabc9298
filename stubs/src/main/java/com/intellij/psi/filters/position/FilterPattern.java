// Stand-in for the IDE host: a pattern that an element filter decides.
package com.intellij.psi.filters.position;

import com.intellij.patterns.ObjectPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.filters.ElementFilter;

public class FilterPattern extends ObjectPattern<Object, FilterPattern> {
  public FilterPattern(ElementFilter filter) {
    super(Object.class);
    withCondition((o, context) -> filter.isClassAcceptable(o.getClass()) && filter.isAcceptable(o, o instanceof PsiElement ? (PsiElement)o : null));
  }
}
