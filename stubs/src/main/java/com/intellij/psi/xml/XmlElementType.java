// Stand-in for the IDE host: the element types of XML.
package com.intellij.psi.xml;

import com.intellij.psi.tree.IElementType;

public interface XmlElementType {
  IElementType XML_WHITE_SPACE = new IElementType("XML_WHITE_SPACE", null);
  IElementType XML_REAL_WHITE_SPACE = new IElementType("XML_REAL_WHITE_SPACE", null);
  IElementType TAG_WHITE_SPACE = new IElementType("TAG_WHITE_SPACE", null);
}
