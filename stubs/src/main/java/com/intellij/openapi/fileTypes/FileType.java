// Stand-in for the IDE host: a kind of file, known by its extensions.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public interface FileType {
  String getName();

  String getDescription();

  default String getDisplayName() {
    return getName();
  }

  String getDefaultExtension();

  Icon getIcon();

  default boolean isBinary() {
    return false;
  }

  default boolean isReadOnly() {
    return false;
  }

  /** The charset of a file of this type with that content (null: the default). */
  default String getCharset(com.intellij.openapi.vfs.VirtualFile file, byte[] content) {
    return null;
  }
}
