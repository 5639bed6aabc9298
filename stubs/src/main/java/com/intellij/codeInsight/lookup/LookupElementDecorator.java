// Stand-in for the IDE host: a completion item wrapping another.
package com.intellij.codeInsight.lookup;

import com.intellij.codeInsight.completion.InsertHandler;

public class LookupElementDecorator<T extends LookupElement> extends LookupElement {
  private final T myDelegate;

  protected LookupElementDecorator(T delegate) {
    myDelegate = delegate;
  }

  public T getDelegate() { return myDelegate; }

  @Override
  public String getLookupString() { return myDelegate.getLookupString(); }

  @Override
  public Object getObject() { return myDelegate.getObject(); }

  /**
   * Drops the handler here; the IDE's decorator runs it on insert.
   */
  public static <T extends LookupElement> LookupElementDecorator<T> withInsertHandler(T element, InsertHandler<? super LookupElementDecorator<T>> handler) {
    return new LookupElementDecorator<T>(element);
  }
}
