// Stand-in for the IDE host: collection helpers.
package com.intellij.util.containers;

import java.util.Collection;
import java.util.Collections;

public class ContainerUtil {
  public static <T> void addAll(Collection<? super T> collection, T[] elements) {
    Collections.addAll(collection, elements);
  }
}
