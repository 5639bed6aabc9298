// Stand-in for the IDE host: the doctype declaration of an XML document.
package com.intellij.psi.xml;

public interface XmlDoctype extends XmlElement {
}
