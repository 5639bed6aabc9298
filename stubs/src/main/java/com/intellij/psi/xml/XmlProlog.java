// Stand-in for the IDE host: the prolog of an XML document (declaration and doctype).
package com.intellij.psi.xml;

public interface XmlProlog extends XmlElement {
  XmlDoctype getDoctype();
}
