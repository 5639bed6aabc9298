// Stand-in for the IDE host: the file types by file name; here every file is plain text.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class FileTypeManager {
  private static final FileTypeManager INSTANCE = new FileTypeManager();
  private static final FileType PLAIN_TEXT = new FileType() {
    public String getName() { return "PLAIN_TEXT"; }
    public String getDescription() { return "Plain text"; }
    public String getDefaultExtension() { return "txt"; }
    public Icon getIcon() { return IconLoader.getIcon("/fileTypes/text.png", FileTypeManager.class); }
  };

  public static FileTypeManager getInstance() {
    return INSTANCE;
  }

  public FileType getFileTypeByFileName(String fileName) {
    return PLAIN_TEXT;
  }
}
