// Stand-in for the IDE host: the XML file type (no file is of this type here).
package com.intellij.ide.highlighter;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.fileTypes.FileType;

import javax.swing.Icon;

public class XmlFileType implements FileType {
  public static final XmlFileType INSTANCE = new XmlFileType();

  @Override public String getName() { return "XML"; }
  @Override public String getDescription() { return "XML"; }
  @Override public String getDefaultExtension() { return "xml"; }
  @Override public Icon getIcon() { return AllIcons.FileTypes.Text; }
}
