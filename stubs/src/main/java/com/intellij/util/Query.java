// Stand-in for the IDE host: a search result.
package com.intellij.util;

import java.util.Collection;

public interface Query<T> extends Iterable<T> {
  Collection<T> findAll();

  /** The results, one by one. */
  @Override
  default java.util.Iterator<T> iterator() {
    return findAll().iterator();
  }

  default boolean forEach(Processor<? super T> consumer) {
    for (T t : findAll()) if (!consumer.process(t)) return false;
    return true;
  }

  /** The results, each mapped by the function. */
  default <R> Query<R> mapping(java.util.function.Function<? super T, ? extends R> mapper) {
    return () -> {
      java.util.List<R> result = new java.util.ArrayList<>();
      for (T t : findAll()) result.add(mapper.apply(t));
      return result;
    };
  }

  default T[] toArray(T[] a) {
    return findAll().toArray(a);
  }
}
