// Stand-in for the IDE host: what an XML or HTML element may hold.
package com.intellij.xml;

public interface XmlElementDescriptor {
  String getName();
}
