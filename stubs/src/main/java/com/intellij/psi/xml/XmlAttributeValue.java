// Stand-in for the IDE host: the value of an XML attribute.
package com.intellij.psi.xml;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiReference;

public interface XmlAttributeValue extends XmlElement {
  String getValue();

  TextRange getValueTextRange();

  PsiReference[] getReferences();
}
