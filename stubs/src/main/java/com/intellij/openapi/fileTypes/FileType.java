// Stand-in for the IDE host: a kind of file.
package com.intellij.openapi.fileTypes;

import javax.swing.*;

public interface FileType {
  String getName();

  String getDescription();

  String getDefaultExtension();

  Icon getIcon();

  boolean isBinary();
}
