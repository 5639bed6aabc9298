// Stand-in for the IDE host: a value known once the run target is up (resolved when asked, here on this machine).
package com.intellij.execution.target.value;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

public final class TargetValue<T> {
  private final Supplier<T> myValue;

  private TargetValue(Supplier<T> value) {
    myValue = value;
  }

  public static <T> TargetValue<T> fixed(T value) {
    return new TargetValue<>(() -> value);
  }

  public static <S, T> TargetValue<T> map(TargetValue<S> value, Function<? super S, ? extends T> mapper) {
    return new TargetValue<>(() -> mapper.apply(value.resolve()));
  }

  public static <S, T> TargetValue<T> composite(Collection<TargetValue<S>> values, Function<? super Collection<S>, ? extends T> combiner) {
    List<TargetValue<S>> copy = new ArrayList<>(values);
    return new TargetValue<>(() -> {
      List<S> resolved = new ArrayList<>();
      for (TargetValue<S> value : copy) resolved.add(value.resolve());
      return combiner.apply(resolved);
    });
  }

  /** The value on the target. */
  public T resolve() {
    return myValue.get();
  }
}
