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

  @Override
  public String toString() {
    return myName;
  }
}
