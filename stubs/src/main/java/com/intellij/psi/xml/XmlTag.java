// Stand-in for the IDE host: an XML tag.
package com.intellij.psi.xml;

public interface XmlTag extends XmlElement {
  String getLocalName();

  String getAttributeValue(String name);

  XmlAttribute getAttribute(String name);

  XmlAttribute[] getAttributes();

  XmlTagValue getValue();

  String getName();

  String getNamespacePrefix();

  String getNamespace();

  XmlTag[] getSubTags();

  XmlTag findFirstSubTag(String name);
}
