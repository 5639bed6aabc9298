// Stand-in for the IDE host: the descriptors of the elements of one XML namespace.
package com.intellij.xml;

import com.intellij.psi.xml.XmlTag;

public interface XmlNSDescriptor {
  XmlElementDescriptor getElementDescriptor(XmlTag tag);
}
