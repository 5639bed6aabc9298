// Stand-in for the IDE host: the platform's built-in file types.
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public class FileTypes {
  /** The type of a file that no registered type claims. */
  public static final FileType UNKNOWN = new FileType() {
    @Override public String getName() { return "UNKNOWN"; }
    @Override public String getDescription() { return "Unknown"; }
    @Override public String getDefaultExtension() { return ""; }
    @Override public Icon getIcon() { return null; }
    @Override public boolean isBinary() { return true; }
  };
}
