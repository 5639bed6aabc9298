// Stand-in for the IDE host: the XHTML language
package com.intellij.lang.xhtml;

public class XHTMLLanguage extends com.intellij.lang.xml.XMLLanguage  {
  public static final XHTMLLanguage INSTANCE = new XHTMLLanguage();
  private XHTMLLanguage() { super("XHTML"); }
}
