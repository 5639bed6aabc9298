// Stand-in for the rd library: a value that lambdas share and change.
package com.jetbrains.rd.util;

public final class Boxed<T> {
  public T value;

  public Boxed(T value) {
    this.value = value;
  }
}
