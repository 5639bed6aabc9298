// Stand-in for the IDE host (XML support): the token types of XML and HTML.
package com.intellij.psi.xml;

public interface XmlTokenType {
}
