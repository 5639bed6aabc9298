package com.intellij.lang.css;

import com.intellij.lang.Language;

/**
 * The CSS language. Dialects (LESS, SCSS) extend it with their own id and MIME types.
 */
public class CSSLanguage extends Language {
  public static final CSSLanguage INSTANCE = new CSSLanguage();

  private CSSLanguage() {
    this("CSS", new String[]{"text/css"});
  }

  protected CSSLanguage(String id, String[] mimeTypes) {
    super(id, mimeTypes);
  }
}
