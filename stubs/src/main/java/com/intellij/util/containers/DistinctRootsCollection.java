// Stand-in for the IDE host: a collection that keeps only the elements that lie under no other element.
package com.intellij.util.containers;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An element that lies under an existing one is refused, and adding an ancestor removes the
 * elements under it.
 */
public abstract class DistinctRootsCollection<T> extends AbstractCollection<T> {
  private final List<T> myCollection = new ArrayList<>();

  protected DistinctRootsCollection() {
  }

  protected DistinctRootsCollection(Collection<? extends T> collection) {
    addAll(collection);
  }

  protected DistinctRootsCollection(T[] collection) {
    this(Arrays.asList(collection));
  }

  protected abstract boolean isAncestor(T ancestor, T t);

  @Override
  public boolean add(T element) {
    for (T existing : myCollection) {
      if (isAncestor(existing, element)) return false;
    }
    myCollection.removeIf(existing -> isAncestor(element, existing));
    return myCollection.add(element);
  }

  @Override
  public Iterator<T> iterator() {
    return myCollection.iterator();
  }

  @Override
  public int size() {
    return myCollection.size();
  }
}
