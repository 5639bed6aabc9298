// Stand-in for the IDE host: the registry of file types (served by FileTypeManager).
package com.intellij.openapi.fileTypes;

public abstract class FileTypeRegistry {
  public static FileTypeRegistry getInstance() {
    return FileTypeManager.getInstance();
  }

  public abstract FileType getFileTypeByExtension(String extension);

  public abstract FileType getFileTypeByFileName(String fileName);
}
