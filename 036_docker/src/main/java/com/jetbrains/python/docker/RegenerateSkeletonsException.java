package com.jetbrains.python.docker;

/**
 * A skeleton generation failure that may pass when the skeletons are generated again.
 */
public class RegenerateSkeletonsException extends Exception {
  public RegenerateSkeletonsException(String message, Throwable cause) {
    super(message, cause);
  }
}
