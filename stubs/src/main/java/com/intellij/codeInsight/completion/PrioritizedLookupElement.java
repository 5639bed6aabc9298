// Stand-in for the IDE host: a completion item with a priority.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementDecorator;

public class PrioritizedLookupElement<T extends LookupElement> extends LookupElementDecorator<T> {
  private PrioritizedLookupElement(T delegate) {
    super(delegate);
  }

  public static LookupElement withPriority(LookupElement element, double priority) {
    return new PrioritizedLookupElement<LookupElement>(element);
  }
}
