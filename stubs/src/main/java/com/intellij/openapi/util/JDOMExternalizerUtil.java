// Stand-in for the IDE host: settings kept as <option name=".." value=".."/> children of an element.
package com.intellij.openapi.util;

import org.jdom.Element;

public final class JDOMExternalizerUtil {
  public static void writeField(Element root, String fieldName, String value) {
    Element element = new Element("option");
    element.setAttribute("name", fieldName);
    if (value != null) element.setAttribute("value", value);
    root.addContent(element);
  }

  public static String readField(Element parent, String fieldName) {
    for (Object child : parent.getChildren("option")) {
      Element element = (Element)child;
      if (fieldName.equals(element.getAttributeValue("name"))) return element.getAttributeValue("value");
    }
    return null;
  }
}
