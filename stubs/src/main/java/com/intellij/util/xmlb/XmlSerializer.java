// Stand-in for the IDE host: writes a settings object as XML; here only its element, without the fields.
package com.intellij.util.xmlb;

import org.jdom.Element;

public final class XmlSerializer {
  public static Element serialize(Object object) {
    return new Element(object.getClass().getSimpleName());
  }
}
