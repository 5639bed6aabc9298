// Stand-in for the IDE host: collects the items completion offers.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.ArrayList;
import java.util.List;

public class CompletionResultSet {
  private final List<LookupElement> myItems;
  private final String myPrefix;

  public CompletionResultSet() {
    this(new ArrayList<>(), "");
  }

  private CompletionResultSet(List<LookupElement> items, String prefix) {
    myItems = items;
    myPrefix = prefix;
  }

  /** Items that begin with the prefix, added to the same list. */
  public CompletionResultSet withPrefixMatcher(String prefix) {
    return new CompletionResultSet(myItems, prefix);
  }

  public void addElement(LookupElement element) {
    if (element.getLookupString().startsWith(myPrefix)) myItems.add(element);
  }

  public void addAllElements(Iterable<? extends LookupElement> elements) {
    for (LookupElement element : elements) addElement(element);
  }

  public void stopHere() { }

  public List<LookupElement> getItems() {
    return myItems;
  }
}
