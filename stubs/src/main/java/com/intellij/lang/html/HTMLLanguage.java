// Stand-in for the IDE host: the HTML language
package com.intellij.lang.html;

public class HTMLLanguage extends com.intellij.lang.Language  {
  public static final HTMLLanguage INSTANCE = new HTMLLanguage();
  private HTMLLanguage() { super("HTML"); }
}
