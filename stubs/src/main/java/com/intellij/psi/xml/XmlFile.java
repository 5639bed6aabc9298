// Stand-in for the IDE host: an XML file
package com.intellij.psi.xml;

public interface XmlFile extends com.intellij.psi.PsiFile  {
  XmlDocument getDocument();
}
