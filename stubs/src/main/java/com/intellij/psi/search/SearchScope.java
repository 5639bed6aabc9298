// Stand-in for the IDE host: a set of files searched.
package com.intellij.psi.search;

public abstract class SearchScope {
  /** Whether the file is in the scope; a scope that names no files holds none. */
  public boolean contains(com.intellij.openapi.vfs.VirtualFile file) {
    return false;
  }
}
