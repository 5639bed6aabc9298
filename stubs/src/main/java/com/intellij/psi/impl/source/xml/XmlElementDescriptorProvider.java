// Stand-in for the IDE host: gives the descriptor (allowed attributes and children) of an XML or HTML tag.
package com.intellij.psi.impl.source.xml;

import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlElementDescriptor;

public interface XmlElementDescriptorProvider {
  XmlElementDescriptor getDescriptor(XmlTag tag);
}
