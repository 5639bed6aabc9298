// Stand-in for the IDE host: a pointer to a file by its URL, kept while the file comes and goes.
package com.intellij.openapi.vfs.pointers;

public interface VirtualFilePointer {
  String getUrl();
}
