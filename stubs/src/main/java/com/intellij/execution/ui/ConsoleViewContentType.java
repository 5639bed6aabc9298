// Stand-in for the IDE host: the kind of a console's text.
package com.intellij.execution.ui;

public final class ConsoleViewContentType {
  public static final ConsoleViewContentType NORMAL_OUTPUT = new ConsoleViewContentType("NORMAL_OUTPUT");
  public static final ConsoleViewContentType ERROR_OUTPUT = new ConsoleViewContentType("ERROR_OUTPUT");
  public static final ConsoleViewContentType SYSTEM_OUTPUT = new ConsoleViewContentType("SYSTEM_OUTPUT");
  public static final ConsoleViewContentType USER_INPUT = new ConsoleViewContentType("USER_INPUT");
  private final String myName;

  private ConsoleViewContentType(String name) {
    myName = name;
  }

  /** The colour key of this kind of text; none here. */
  public com.intellij.openapi.editor.colors.TextAttributesKey getAttributesKey() {
    return null;
  }

  @Override
  public String toString() {
    return myName;
  }
}
