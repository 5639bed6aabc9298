// Stand-in for the IDE host: collection constructors.
package com.intellij.util.containers;

import java.util.HashSet;
import java.util.Set;

public class CollectionFactory {
  public static <T> Set<T> hashSet() {
    return new HashSet<T>();
  }
}
