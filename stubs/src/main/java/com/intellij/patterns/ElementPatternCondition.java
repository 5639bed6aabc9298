// Stand-in for the IDE host: the conditions of a pattern, as a pattern hands them out.
package com.intellij.patterns;

public class ElementPatternCondition<T> {
  private final ElementPattern<T> myPattern;

  public ElementPatternCondition(ElementPattern<T> pattern) {
    myPattern = pattern;
  }

  public boolean accepts(Object o, com.intellij.util.ProcessingContext context) {
    return myPattern.accepts(o, context);
  }
}
