// Stand-in for the IDE host: the items left when completion could insert one by itself.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public class AutoCompletionContext {
  private final LookupElement[] myItems;

  public AutoCompletionContext(LookupElement[] items) {
    myItems = items;
  }

  public LookupElement[] getItems() {
    return myItems;
  }
}
