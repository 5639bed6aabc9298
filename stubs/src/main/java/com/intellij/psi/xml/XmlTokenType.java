// Stand-in for the IDE host: the token types of XML.
package com.intellij.psi.xml;

import com.intellij.psi.tree.IElementType;

public interface XmlTokenType {
  /**
   * These types belong to Language.ANY here, not XML as in IntelliJ.
   */
  IElementType XML_TAG_NAME = new IElementType("XML_TAG_NAME", null);
  IElementType XML_NAME = new IElementType("XML_NAME", null);
  IElementType XML_START_TAG_START = new IElementType("XML_START_TAG_START", null);
  IElementType XML_END_TAG_START = new IElementType("XML_END_TAG_START", null);
  IElementType XML_COMMENT_START = new IElementType("XML_COMMENT_START", null);
  IElementType XML_COMMENT_CHARACTERS = new IElementType("XML_COMMENT_CHARACTERS", null);
  IElementType XML_DATA_CHARACTERS = new IElementType("XML_DATA_CHARACTERS", null);
  IElementType XML_PI_TARGET = new IElementType("XML_PI_TARGET", null);
}
