// Stand-in for the IDE host: the text between XML tags
package com.intellij.psi.xml;

public interface XmlText extends XmlTagChild {
}
