package org.jetbrains.plugins.scss;

import com.intellij.lang.css.CSSLanguage;

/**
 * Extends CSSLanguage. The private constructor keeps INSTANCE the only instance, with id "SCSS"
 * and MIME type text/scss.
 */
public class SCSSLanguage extends CSSLanguage {
  public static final SCSSLanguage INSTANCE = new SCSSLanguage();

  private SCSSLanguage() {
    super("SCSS", new String[]{"text/scss"});
  }
}
