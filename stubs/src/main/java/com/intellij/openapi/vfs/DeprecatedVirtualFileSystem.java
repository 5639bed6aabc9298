// Stand-in for the IDE host: the base of file systems that are not kept in the persistent file system.
package com.intellij.openapi.vfs;

public abstract class DeprecatedVirtualFileSystem extends VirtualFileSystem {
  protected void startEventPropagation() {
  }
}
