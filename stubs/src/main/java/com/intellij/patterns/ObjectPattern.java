// Stand-in for the IDE host: a pattern made of conditions on an object; the conditions given by with/and/andNot and the
// tree conditions of PsiElementPattern are kept, the others are not and every object of the class fits them.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public class ObjectPattern<T, Self extends ObjectPattern<T, Self>> implements ElementPattern<T> {
  private final Class<?> myClass;
  private final java.util.List<java.util.function.BiPredicate<Object, ProcessingContext>> myConditions = new java.util.ArrayList<>();

  protected ObjectPattern(Class<?> aClass) {
    myClass = aClass;
  }

  @Override
  public boolean accepts(Object o, ProcessingContext context) {
    if (!myClass.isInstance(o)) return false;
    for (java.util.function.BiPredicate<Object, ProcessingContext> condition : myConditions) if (!condition.test(o, context)) return false;
    return true;
  }

  @SuppressWarnings("unchecked")
  protected Self withCondition(java.util.function.BiPredicate<Object, ProcessingContext> condition) {
    myConditions.add(condition);
    return (Self)this;
  }

  @SuppressWarnings("unchecked")
  public Self with(PatternCondition<? super T> condition) {
    return withCondition((o, context) -> ((PatternCondition<Object>)condition).accepts(o, context));
  }

  public Self andNot(ElementPattern<?> pattern) {
    return withCondition((o, context) -> !pattern.accepts(o, context));
  }

  public Self and(ElementPattern<?> pattern) {
    return withCondition((o, context) -> pattern.accepts(o, context));
  }
}
