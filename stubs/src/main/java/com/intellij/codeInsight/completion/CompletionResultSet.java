// Stand-in for the IDE host: where completion providers put their items.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public abstract class CompletionResultSet {
  public abstract void addElement(LookupElement element);

  public void stopHere() { }
}
