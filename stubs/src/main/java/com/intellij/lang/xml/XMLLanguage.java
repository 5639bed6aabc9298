// Stand-in for the IDE host: the XML language.
package com.intellij.lang.xml;

import com.intellij.lang.Language;

public class XMLLanguage extends Language {
  public static final XMLLanguage INSTANCE = new XMLLanguage();

  private XMLLanguage() {
    super("XML");
  }

  /** A language of the XML family (HTML, XHTML). */
  protected XMLLanguage(String id) {
    super(id);
  }
}
