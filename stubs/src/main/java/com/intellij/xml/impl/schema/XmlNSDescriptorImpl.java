// Stand-in for the IDE host: a namespace's descriptors read from its schema.
package com.intellij.xml.impl.schema;

import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlNSDescriptor;

public class XmlNSDescriptorImpl implements XmlNSDescriptor {
  public XmlElementDescriptor getElementDescriptor(String localName, String namespace) {
    return null;
  }

  @Override
  public XmlElementDescriptor getElementDescriptor(XmlTag tag) {
    return getElementDescriptor(tag.getLocalName(), tag.getNamespace());
  }
}
