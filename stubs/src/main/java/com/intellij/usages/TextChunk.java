// Stand-in for the IDE host: a piece of a usage's text with the attributes it is shown in.
package com.intellij.usages;

import com.intellij.openapi.editor.markup.TextAttributes;

public class TextChunk {
  private final TextAttributes myAttributes;
  private final String myText;

  public TextChunk(TextAttributes attributes, String text) {
    myAttributes = attributes;
    myText = text;
  }

  public TextAttributes getAttributes() { return myAttributes; }

  public String getText() { return myText; }

  @Override
  public String toString() { return myText; }
}
