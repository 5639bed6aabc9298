// Stand-in for the IDE host: a named key, and a chain that picks a value by a key's name.
package com.intellij.openapi.util;

import java.util.function.Supplier;

public interface ValueKey<T> {
  String getName();

  static BeforeIf<Object> match(String name) {
    return new Chain<>(name);
  }

  interface BeforeIf<T> {
    <V> BeforeThen<T, V> ifEq(ValueKey<V> key);

    T orNull();
  }

  interface BeforeThen<T, V> {
    BeforeIf<T> thenGet(Supplier<? extends V> supplier);
  }

  final class Chain<T> implements BeforeIf<T> {
    private final String myName;
    private Object myValue;
    private boolean myFound;

    Chain(String name) {
      myName = name;
    }

    @Override
    public <V> BeforeThen<T, V> ifEq(ValueKey<V> key) {
      boolean hit = !myFound && key.getName().equals(myName);
      return supplier -> {
        if (hit) {
          myFound = true;
          myValue = supplier.get();
        }
        return this;
      };
    }

    @Override
    @SuppressWarnings("unchecked")
    public T orNull() {
      return (T)myValue;
    }
  }
}
