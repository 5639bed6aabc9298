// Stand-in for the IDE host: a token of an XML file
package com.intellij.psi.xml;

public interface XmlToken extends XmlElement  {
  com.intellij.psi.tree.IElementType getTokenType();
}
