// Stand-in for the IDE host: the document of an XML file.
package com.intellij.psi.xml;

public interface XmlDocument extends XmlElement {
  XmlTag getRootTag();

  default XmlProlog getProlog() {
    return null;
  }

  /** The descriptor of the document's default namespace (for HTML, the HTML elements). */
  default com.intellij.xml.XmlNSDescriptor getDefaultNSDescriptor(String namespace, boolean strict) {
    return null;
  }
}
