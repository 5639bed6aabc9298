// Stand-in for the IDE host: a virtual file with a persistent id.
package com.intellij.openapi.vfs;

public interface VirtualFileWithId {
  int getId();
}
