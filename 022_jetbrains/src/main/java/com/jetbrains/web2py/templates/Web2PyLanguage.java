/*
 * Registers the web2py template language as one shared template language object, with its ID,
 * display name and file type.
 */
package com.jetbrains.web2py.templates;

import com.intellij.lang.Language;
import com.intellij.psi.templateLanguages.TemplateLanguage;
import com.jetbrains.web2py.templates.file.Web2PyFileType;

import org.jetbrains.annotations.NotNull;

public class Web2PyLanguage extends Language implements TemplateLanguage {

  public static final Web2PyLanguage INSTANCE = new Web2PyLanguage();

  /**
   * Private, so INSTANCE stays the one object registered under this ID.
   */
  private Web2PyLanguage() {
    super("Web2Py");
  }

  @NotNull
  @Override
  public String getDisplayName() {
    return "Web2Py template file";
  }

  @Override
  public Web2PyFileType getAssociatedFileType() {
    return Web2PyFileType.INSTANCE;
  }
}
