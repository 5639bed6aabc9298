// Stand-in for the IDE host: reads XML into JDOM.
package com.intellij.openapi.util;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import java.io.IOException;
import java.io.Reader;

public final class JDOMUtil {
  public static Element load(Reader reader) throws JDOMException, IOException {
    return new SAXBuilder().build(reader).getRootElement();
  }

  public static Element load(String text) throws JDOMException, IOException {
    return load(new java.io.StringReader(text));
  }

  public static org.jdom.Document loadDocument(java.io.InputStream stream) throws JDOMException, IOException {
    return new SAXBuilder().build(stream);
  }

  public static String write(Element element) {
    return new org.jdom.output.XMLOutputter(org.jdom.output.Format.getPrettyFormat()).outputString(element);
  }
}
