// Stand-in for the IDE host: runs when a completion item is chosen
package com.intellij.codeInsight.completion;

public interface InsertHandler<T extends com.intellij.codeInsight.lookup.LookupElement> {
  void handleInsert(InsertionContext context, T item);
}
