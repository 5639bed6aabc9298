// Stand-in for the IDE host: registers file types (com.intellij.fileTypeFactory).
package com.intellij.openapi.fileTypes;

public abstract class FileTypeFactory {
  public abstract void createFileTypes(FileTypeConsumer consumer);
}
