// Stand-in for the IDE host: takes the file types a factory registers, with their extensions (separated by ';').
package com.intellij.openapi.fileTypes;

public interface FileTypeConsumer {
  void consume(FileType fileType, String extensions);

  default void consume(FileType fileType) {
    consume(fileType, fileType.getDefaultExtension());
  }
}
