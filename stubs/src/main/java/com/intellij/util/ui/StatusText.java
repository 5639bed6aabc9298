// Stand-in for the IDE host: the text a component shows while it is empty.
package com.intellij.util.ui;

public class StatusText {
  private String myText = "";

  private final java.util.List<String> myLines = new java.util.ArrayList<>();

  public StatusText clear() {
    myText = "";
    myLines.clear();
    return this;
  }

  public StatusText appendLine(String text) {
    myLines.add(text);
    return this;
  }

  /** A line under the text, a link when the listener is given. */
  public StatusText appendSecondaryText(String text, com.intellij.ui.SimpleTextAttributes attributes, java.awt.event.ActionListener listener) {
    myLines.add(text);
    return this;
  }

  /** The text's lines as shown. */
  @Override
  public String toString() {
    return myLines.isEmpty() ? myText : String.join(" / ", myLines);
  }

  public String getText() {
    return myText;
  }

  public StatusText setText(String text) {
    myText = text;
    return this;
  }
}
