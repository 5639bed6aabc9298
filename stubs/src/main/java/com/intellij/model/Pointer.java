// Stand-in for the IDE host: a pointer that gives back a symbol or target later.
package com.intellij.model;

public interface Pointer<T> {
  T dereference();

  /** A pointer that holds the value itself. */
  static <T> Pointer<T> hardPointer(T value) {
    return () -> value;
  }
}
