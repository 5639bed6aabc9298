// Stand-in for the IDE host: a change that cannot be made
package com.intellij.util;

public class IncorrectOperationException extends RuntimeException  {
  public IncorrectOperationException() { }
  public IncorrectOperationException(String message) { super(message); }
  public IncorrectOperationException(String message, Throwable cause) { super(message, cause); }
}
