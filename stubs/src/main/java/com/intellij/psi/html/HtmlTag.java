// Stand-in for the IDE host: an HTML tag
package com.intellij.psi.html;

public interface HtmlTag extends com.intellij.psi.xml.XmlTag  {
}
