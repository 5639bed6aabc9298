/*
 * Builds XML text in memory. addAttribute buffers attributes until the next printed tag takes
 * them. A stack of open tag names supplies both the indentation, two spaces per level, and the
 * name that printlnClosingTag writes.
 */
package com.intellij.psi.css.impl.util.table;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the property table's XML: attributes are gathered for the next tag, then the tag is printed
 * on a line of its own, indented by its depth.
 */
class XmlStringWriter {
  private final StringBuilder myBuilder = new StringBuilder();
  private final List<String> myOpenTags = new ArrayList<String>();
  private final StringBuilder myAttributes = new StringBuilder();

  /**
   * Attributes must be added before the tag they belong to, since the next print call takes them
   * all.
   */
  public void addAttribute(@NotNull String name, @NotNull Object value) {
    myAttributes.append(' ').append(name).append("=\"").append(escape(String.valueOf(value))).append('"');
  }

  public void printlnOpeningTag(@NotNull String name) {
    printIndent();
    myBuilder.append('<').append(name).append(takeAttributes()).append(">\n");
    myOpenTags.add(name);
  }

  public void printlnClosingTag() {
    // The name is popped before indenting so the closing tag lines up with its opening tag;
    // closing with no open tag makes remove throw IndexOutOfBoundsException.
    String name = myOpenTags.remove(myOpenTags.size() - 1);
    printIndent();
    myBuilder.append("</").append(name).append(">\n");
  }

  public void printlnShortTag(@NotNull String name) {
    printIndent();
    myBuilder.append('<').append(name).append(takeAttributes()).append("/>\n");
  }

  public void printlnFullTag(@NotNull String name, @NotNull String text) {
    printIndent();
    myBuilder.append('<').append(name).append(takeAttributes()).append('>').append(escape(text)).append("</").append(name).append(">\n");
  }

  private String takeAttributes() {
    String s = myAttributes.toString();
    // Clearing the buffer keeps attributes from leaking into a later tag.
    myAttributes.setLength(0);
    return s;
  }

  private void printIndent() {
    for (int i = 0; i < myOpenTags.size(); i++) myBuilder.append("  ");
  }

  private static String escape(String s) {
    // & is replaced first; otherwise the & of &lt; and the other entities would be escaped again.
    // For example a<b" becomes a&lt;b&quot;.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  public String toString() {
    return myBuilder.toString();
  }
}
