// Stand-in for the IDE host: a language's own code style settings, kept in the code style settings.
package com.intellij.psi.codeStyle;

public class CustomCodeStyleSettings implements Cloneable {
  private final String myTagName;
  private final CodeStyleSettings myContainer;

  protected CustomCodeStyleSettings(String tagName, CodeStyleSettings container) {
    myTagName = tagName;
    myContainer = container;
  }

  public CodeStyleSettings getContainer() {
    return myContainer;
  }

  public String getTagName() {
    return myTagName;
  }
}
