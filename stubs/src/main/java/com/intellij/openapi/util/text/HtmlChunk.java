// Stand-in for the IDE host: a piece of HTML, escaped as it is built.
package com.intellij.openapi.util.text;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HtmlChunk {
  private final String myTag;
  private final Map<String, String> myAttributes = new LinkedHashMap<>();
  private final StringBuilder myText = new StringBuilder();

  private HtmlChunk(String tag) {
    myTag = tag;
  }

  public static HtmlChunk tag(String tag) {
    return new HtmlChunk(tag);
  }

  /** HTML given as it is (tag null: toString gives the text unchanged). */
  public static HtmlChunk raw(String html) {
    HtmlChunk chunk = new HtmlChunk(null);
    chunk.myText.append(html);
    return chunk;
  }

  public HtmlChunk attr(String name, String value) {
    myAttributes.put(name, value);
    return this;
  }

  public HtmlChunk addText(String text) {
    myText.append(escape(text));
    return this;
  }

  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }


  /** Text, escaped (toString gives the escaped text). */
  public static HtmlChunk text(String text) {
    return raw(escape(text));
  }

  public HtmlChunk bold() {
    return tag("b").child(this);
  }

  public HtmlChunk wrapWith(String tag) {
    return tag(tag).child(this);
  }

  /**
   * This stub adds to the same chunk and returns it, as attr does too. The IDE's chunks are
   * immutable, and attr and child give new ones there, so a chunk reused in two places changes in
   * both here.
   */
  public HtmlChunk child(HtmlChunk chunk) {
    myText.append(chunk);
    return this;
  }
  @Override
  public String toString() {
    if (myTag == null) return myText.toString();
    StringBuilder result = new StringBuilder("<").append(myTag);
    myAttributes.forEach((name, value) -> result.append(' ').append(name).append("=\"").append(escape(value)).append('"'));
    return result.append('>').append(myText).append("</").append(myTag).append('>').toString();
  }
}
