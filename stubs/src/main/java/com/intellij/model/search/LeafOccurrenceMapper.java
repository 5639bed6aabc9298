// Stand-in for the IDE host: turns an occurrence of a searched word into results.
package com.intellij.model.search;

import com.intellij.model.Pointer;

import java.util.Collection;
import java.util.List;

public interface LeafOccurrenceMapper<T> {
  Collection<? extends T> mapOccurrence(LeafOccurrence occurrence);

  /** A mapper that hands the pointer's value to the parameterized mapper (no results once the value is gone). */
  static <S, T> LeafOccurrenceMapper<T> withPointer(Pointer<? extends S> pointer, Parameterized<? super S, ? extends T> mapper) {
    return occurrence -> {
      S value = pointer.dereference();
      return value == null ? List.of() : mapper.mapOccurrence(value, occurrence);
    };
  }

  interface Parameterized<S, T> {
    Collection<? extends T> mapOccurrence(S parameter, LeafOccurrence occurrence);
  }
}
