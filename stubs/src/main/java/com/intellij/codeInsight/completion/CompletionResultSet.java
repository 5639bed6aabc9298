// Stand-in for the IDE host: collects the items completion offers.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.ArrayList;
import java.util.List;

public class CompletionResultSet {
  private final List<LookupElement> myItems = new ArrayList<>();

  public void addElement(LookupElement element) {
    myItems.add(element);
  }

  public void stopHere() { }

  public List<LookupElement> getItems() {
    return myItems;
  }
}
