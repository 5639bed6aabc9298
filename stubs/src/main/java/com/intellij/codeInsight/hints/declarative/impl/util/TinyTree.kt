// Stand-in for the IDE host: the compact tree of a declarative inlay hint's parts (a byte tag and a datum each).
package com.intellij.codeInsight.hints.declarative.impl.util

class TinyTree<T> {
  /** Nothing is compared here: no two trees are the same. */
  fun isSameAs(other: TinyTree<T>, sameKind: (Byte, Byte) -> Boolean, sameData: (T, T) -> Boolean): Boolean = false
}
