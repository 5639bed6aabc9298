// Stand-in for the IDE host: runs when a completion item is chosen
package com.intellij.codeInsight.completion;

public interface InsertHandler<T> {
  void handleInsert(InsertionContext context, T item);
}
