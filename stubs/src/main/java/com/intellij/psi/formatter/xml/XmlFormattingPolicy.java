// Stand-in for the IDE host: the XML/HTML formatter's settings as its blocks read them.
package com.intellij.psi.formatter.xml;

public abstract class XmlFormattingPolicy {
  public abstract int getKeepBlankLines();
}
