// Stand-in for the IDE host: text as HTML.
package com.intellij.xml.util;

public final class XmlStringUtil {
  public static String wrapInHtml(Object text) {
    return "<html>" + text + "</html>";
  }
}
