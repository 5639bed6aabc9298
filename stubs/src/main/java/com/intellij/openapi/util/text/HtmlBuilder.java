// Stand-in for the IDE host: builds HTML from chunks and escaped text.
package com.intellij.openapi.util.text;

public final class HtmlBuilder {
  private final StringBuilder myBuffer = new StringBuilder();

  public HtmlBuilder append(HtmlChunk chunk) {
    myBuffer.append(chunk);
    return this;
  }

  public HtmlBuilder append(String text) {
    return append(HtmlChunk.text(text));
  }

  public HtmlChunk wrapWith(String tag) {
    return HtmlChunk.tag(tag).child(HtmlChunk.raw(myBuffer.toString()));
  }

  @Override
  public String toString() {
    return myBuffer.toString();
  }
}
