// Stand-in for the IDE host: soft reference helpers.
package com.intellij.reference;

import java.lang.ref.Reference;

public final class SoftReference {
  /** The referent, or null for no reference. */
  public static <T> T dereference(Reference<T> ref) {
    return ref == null ? null : ref.get();
  }
}
