// Stand-in for the IDE host: a search result.
package com.intellij.util;

import java.util.Collection;

public interface Query<T> {
  Collection<T> findAll();

  default boolean forEach(Processor<? super T> consumer) {
    for (T t : findAll()) if (!consumer.process(t)) return false;
    return true;
  }

  default T[] toArray(T[] a) {
    return findAll().toArray(a);
  }
}
