// Stand-in for the IDE host: the value of an XML attribute.
package com.intellij.psi.xml;

public interface XmlAttributeValue extends XmlElement {
  String getValue();
}
