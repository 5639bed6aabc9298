// Stand-in for the IDE host: text painted after the end of an editor's line.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.markup.TextAttributes;

public class LineExtensionInfo {
  private final String myText;
  private final TextAttributes myAttributes;

  public LineExtensionInfo(String text, TextAttributes attributes) {
    myText = text;
    myAttributes = attributes;
  }

  public String getText() {
    return myText;
  }

  public TextAttributes getAttributes() {
    return myAttributes;
  }
}
