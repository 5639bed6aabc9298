// Stand-in for the IDE host: a named attribute the file system keeps with a file (none is kept here).
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;

public class FileAttribute {
  private final String myId;

  public FileAttribute(String id, int version, boolean fixedSize) {
    myId = id;
  }

  public String getId() {
    return myId;
  }

  public byte[] readAttributeBytes(VirtualFile file) throws IOException {
    return null;
  }
}
