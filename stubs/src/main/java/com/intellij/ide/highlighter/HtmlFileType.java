// Stand-in for the IDE host: the HTML file type (no file is of this type here: .html files are Django templates).
package com.intellij.ide.highlighter;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileTypes.FileType;

import javax.swing.Icon;

public class HtmlFileType implements FileType {
  public static final HtmlFileType INSTANCE = new HtmlFileType();

  @Override public String getName() { return "HTML"; }
  @Override public String getDescription() { return "HTML"; }
  @Override public String getDefaultExtension() { return "html"; }
  @Override public Icon getIcon() { return AllIcons.FileTypes.Html; }
}
