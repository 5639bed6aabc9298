/*
 * A FileSystemException that carries ready-made text: the superclass gets a null code, and
 * getMessage returns the stored text unchanged.
 */
package com.jetbrains.plugins.webDeployment;

import org.apache.commons.vfs.FileSystemException;

public class CustomFileSystemException extends FileSystemException {

  private final String myMessage;

  public CustomFileSystemException(String message) {
    super((String)null);
    myMessage = message;
  }

  public String getMessage() {
    return myMessage;
  }
}
