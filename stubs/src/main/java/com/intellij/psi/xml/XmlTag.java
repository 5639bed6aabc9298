// Stand-in for the IDE host: an XML tag.
package com.intellij.psi.xml;

public interface XmlTag extends XmlElement {
  String getLocalName();

  String getAttributeValue(String name);

  XmlAttribute getAttribute(String name);

  XmlAttribute[] getAttributes();

  XmlTagValue getValue();

  String getName();

  String getNamespacePrefix();

  String getNamespace();

  XmlTag[] getSubTags();

  XmlTag findFirstSubTag(String name);

  /** The attribute of that name; the namespace is not told apart here. */
  default XmlAttribute getAttribute(String name, String namespace) {
    return getAttribute(name);
  }

  /**
   * The namespace is ignored here; IntelliJ's XmlTag looks the attribute up by local name within
   * that namespace.
   */
  default String getAttributeValue(String name, String namespace) {
    return getAttributeValue(name);
  }

  default XmlTag getParentTag() {
    com.intellij.psi.PsiElement parent = getParent();
    return parent instanceof XmlTag ? (XmlTag)parent : null;
  }

  default XmlTag[] findSubTags(String name) {
    java.util.List<XmlTag> result = new java.util.ArrayList<>();
    for (XmlTag tag : getSubTags()) {
      if (name.equals(tag.getName())) result.add(tag);
    }
    return result.toArray(new XmlTag[0]);
  }
}
