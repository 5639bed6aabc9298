// Stand-in for the IDE host: a child of an XML tag
package com.intellij.psi.xml;

public interface XmlTagChild extends XmlElement  {
}
