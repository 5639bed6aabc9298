// Stand-in for the IDE host: the plain text file type.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * One shared plain-text type in the TEXT language, default extension txt.
 */
public final class PlainTextFileType extends LanguageFileType {
  public static final PlainTextFileType INSTANCE = new PlainTextFileType();

  private PlainTextFileType() {
    super(PlainTextLanguage.INSTANCE);
  }

  @Override public String getName() { return "PLAIN_TEXT"; }
  @Override public String getDescription() { return "Plain text"; }
  @Override public String getDefaultExtension() { return "txt"; }
  @Override public Icon getIcon() { return IconLoader.getIcon("/fileTypes/text.png", PlainTextFileType.class); }
}
