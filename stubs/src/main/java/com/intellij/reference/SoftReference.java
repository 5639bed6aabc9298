// Stand-in for the IDE host: soft reference helpers.
package com.intellij.reference;

import java.lang.ref.Reference;

public final class SoftReference<T> extends java.lang.ref.SoftReference<T> {
  public SoftReference(T referent) {
    super(referent);
  }

  /** The referent, or null for no reference. */
  public static <T> T dereference(Reference<T> ref) {
    return ref == null ? null : ref.get();
  }
}
