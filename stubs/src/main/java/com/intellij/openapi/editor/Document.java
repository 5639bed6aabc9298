// Stand-in for the IDE host: the text of a file open in the IDE.
package com.intellij.openapi.editor;

public class Document {
  private String myText;

  public Document(String text) {
    myText = text;
  }

  public String getText() {
    return myText;
  }

  public void insertString(int offset, CharSequence text) {
    myText = myText.substring(0, offset) + text + myText.substring(offset);
  }

  public void setText(CharSequence text) {
    myText = text.toString();
  }
}
