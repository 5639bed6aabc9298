// Stand-in for the IDE host: the HTML support's doctype provider extension (the doctype an HTML file is checked against).
package com.intellij.xml.util;

import com.intellij.psi.xml.XmlDoctype;
import com.intellij.psi.xml.XmlFile;

public interface HtmlDoctypeProvider {
  XmlDoctype getDoctype(XmlFile xmlFile);
}
