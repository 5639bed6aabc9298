// Stand-in for the IDE host: small helpers on objects.
package com.intellij.util;

public final class ObjectUtils {
  private ObjectUtils() {
  }

  /** The value, which must not be null. */
  public static <T> T assertNotNull(T t) {
    if (t == null) throw new AssertionError("null");
    return t;
  }
}
