// Stand-in for the IDE host: the HTML language
package com.intellij.lang.html;

public class HTMLLanguage extends com.intellij.lang.xml.XMLLanguage  {
  public static final HTMLLanguage INSTANCE = new HTMLLanguage();
  private HTMLLanguage() { super("HTML"); }
}
