// Stand-in for the IDE host: an element of an XML file
package com.intellij.psi.xml;

public interface XmlElement extends com.intellij.psi.PsiElement  {
}
