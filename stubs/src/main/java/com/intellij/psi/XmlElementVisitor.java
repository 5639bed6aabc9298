// Stand-in for the IDE host: visits XML elements.
package com.intellij.psi;

import com.intellij.psi.xml.XmlToken;

public abstract class XmlElementVisitor extends PsiElementVisitor {
  public void visitXmlToken(XmlToken token) {
    visitElement(token);
  }
}
