// Stand-in for the IDE host: a file of the virtual file system was read after it went away.
package com.intellij.openapi.vfs;

public class InvalidVirtualFileAccessException extends RuntimeException {
  public InvalidVirtualFileAccessException(VirtualFile file) {
    super("Accessing invalid virtual file: " + file.getPath());
  }
}
