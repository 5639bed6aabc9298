// Stand-in for the IDE host: text pieces with their attributes.
package com.intellij.ui;

public class SimpleColoredText {
  private final StringBuilder myText = new StringBuilder();

  public SimpleColoredText() {
  }

  public SimpleColoredText(String fragment, SimpleTextAttributes attributes) {
    append(fragment, attributes);
  }

  public void append(String fragment, SimpleTextAttributes attributes) {
    myText.append(fragment);
  }

  @Override
  public String toString() {
    return myText.toString();
  }
}
