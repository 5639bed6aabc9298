// Stand-in for the IDE host: the kind of a balloon message.
package com.intellij.openapi.ui;

public final class MessageType {
  public static final MessageType ERROR = new MessageType("ERROR");
  public static final MessageType INFO = new MessageType("INFO");
  public static final MessageType WARNING = new MessageType("WARNING");
  private final String myName;

  private MessageType(String name) {
    myName = name;
  }

  public java.awt.Color getPopupBackground() {
    // Fixed colors here; the IDE's colors follow the current theme.
    return this == ERROR ? new java.awt.Color(0xF7D8D8) : this == WARNING ? new java.awt.Color(0xF9F0C4) : new java.awt.Color(0xE5F1DB);
  }

  @Override
  public String toString() {
    return myName;
  }
}
