// Stand-in for the IDE host: a query with no results.
package com.intellij.util;

import java.util.Collection;
import java.util.List;

public final class EmptyQuery<T> implements Query<T> {
  private static final EmptyQuery<?> EMPTY = new EmptyQuery<>();

  @SuppressWarnings("unchecked")
  public static <T> Query<T> getEmptyQuery() {
    return (Query<T>)EMPTY;
  }

  @Override
  public Collection<T> findAll() {
    return List.of();
  }
}
