// Stand-in for the IDE host: an item found by a Search Everywhere contributor, with its weight.
package com.intellij.ide.actions.searcheverywhere;

public class FoundItemDescriptor<I> {
  private final I myItem;
  private final int myWeight;

  public FoundItemDescriptor(I item, int weight) {
    myItem = item;
    myWeight = weight;
  }

  public I getItem() { return myItem; }

  public int getWeight() { return myWeight; }
}
