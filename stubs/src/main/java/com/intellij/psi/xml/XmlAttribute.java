// Stand-in for the IDE host: an attribute of an XML tag.
package com.intellij.psi.xml;

public interface XmlAttribute extends XmlElement {
  String getName();

  String getValue();

  XmlAttributeValue getValueElement();

  /** The tag that holds the attribute. */
  XmlTag getParent();
}
