// Stand-in for the IDE host: an XML comment
package com.intellij.psi.xml;

public interface XmlComment extends XmlTagChild {
}
