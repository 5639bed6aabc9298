/*
 * Registers Jinja2 templates as a file type bound to the Jinja2 language, with its name,
 * description, default extension and icon.
 */
package com.jetbrains.jinja2;

import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * Jinja2 template files.
 */
public class Jinja2FileType extends LanguageFileType {
  /**
   * Single shared instance; the constructor is private.
   */
  public static final Jinja2FileType INSTANCE = new Jinja2FileType();

  private Jinja2FileType() {
    super(Jinja2Language.INSTANCE);
  }

  @Override
  public String getName() {
    return "Jinja2";
  }

  @Override
  public String getDescription() {
    return "Jinja2 template";
  }

  @Override
  public String getDefaultExtension() {
    return "jinja2";
  }

  @Override
  public Icon getIcon() {
    // The icon is loaded from the classpath relative to this class.
    return IconLoader.getIcon("/icons/jinja2.png", Jinja2FileType.class);
  }
}
