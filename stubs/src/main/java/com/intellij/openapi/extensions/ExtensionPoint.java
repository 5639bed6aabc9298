// Stand-in for the IDE host: a registered extension point and its extensions.
package com.intellij.openapi.extensions;

import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import java.util.List;

public final class ExtensionPoint<T> {
  private final ExtensionPointName<T> myName;

  public ExtensionPoint(ExtensionPointName<T> name) {
    myName = name;
  }

  public T[] getExtensions() {
    return Extensions.getExtensions(myName);
  }

  public List<T> getExtensionList() {
    return myName.getExtensionList();
  }

  public Sequence<T> lazySequence() {
    return SequencesKt.asSequence(getExtensionList().iterator());
  }
}
