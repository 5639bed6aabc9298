// Stand-in for the IDE host: a pattern that tells whether an object fits a place.
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

public interface ElementPattern<T> {
  boolean accepts(Object o, ProcessingContext context);

  default boolean accepts(Object o) {
    return accepts(o, new ProcessingContext());
  }

  default ElementPatternCondition<T> getCondition() {
    return new ElementPatternCondition<>(this);
  }
}
