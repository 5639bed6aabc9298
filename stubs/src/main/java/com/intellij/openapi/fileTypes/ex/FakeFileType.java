// Stand-in for the IDE host: a file type of files that are not on disk, that says by itself which files are its.
package com.intellij.openapi.fileTypes.ex;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FakeFileType implements FileType {
  public abstract boolean isMyFileType(VirtualFile file);

  @Override
  public String getDefaultExtension() {
    return "";
  }

  @Override
  public boolean isBinary() {
    return true;
  }
}
