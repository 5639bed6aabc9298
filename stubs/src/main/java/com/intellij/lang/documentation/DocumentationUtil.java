// Stand-in for the IDE host: helpers that write documentation HTML.
package com.intellij.lang.documentation;

public class DocumentationUtil {
  /** Appends the entity's kind and name as a heading line. */
  public static void formatEntityName(String kind, String name, StringBuilder buffer) {
    buffer.append(kind).append(" <b>").append(name).append("</b><br>");
  }
}
