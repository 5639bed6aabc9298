// Stand-in for the IDE host: a completion item with a tail (a character typed after the item is inserted).
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.TailType;

public class TailTypeDecorator<T extends LookupElement> extends LookupElementDecorator<T> {
  private final TailType myTailType;

  private TailTypeDecorator(T delegate, TailType tailType) {
    super(delegate);
    myTailType = tailType;
  }

  public static <T extends LookupElement> TailTypeDecorator<T> withTail(T element, TailType tailType) {
    return new TailTypeDecorator<>(element, tailType);
  }

  public TailType getTailType() {
    return myTailType;
  }
}
