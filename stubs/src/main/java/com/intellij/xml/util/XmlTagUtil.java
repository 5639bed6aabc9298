// Stand-in for the IDE host: ranges of an XML tag's start and end tags (the host has no XML tree here: none).
package com.intellij.xml.util;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.xml.XmlTag;

public class XmlTagUtil {
  public static TextRange getStartTagRange(XmlTag tag) {
    return null;
  }

  public static TextRange getEndTagRange(XmlTag tag) {
    return null;
  }
}
