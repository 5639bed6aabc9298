// Stand-in for the IDE host: one side of a diff.
package com.intellij.openapi.diff;

public abstract class DiffContent {
  /** The bytes this side shows. */
  public abstract byte[] getBytes() throws java.io.IOException;
}
