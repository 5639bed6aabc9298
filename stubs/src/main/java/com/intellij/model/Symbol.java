// Stand-in for the IDE host: a symbol that references resolve to.
package com.intellij.model;

public interface Symbol {
  /** A pointer that gives this symbol back. */
  default Pointer<? extends Symbol> createPointer() {
    return Pointer.hardPointer(this);
  }
}
