// Stand-in for the IDE host: a named text attached to an error report.
package com.intellij.openapi.diagnostic;

public class Attachment {
  private final String myPath;
  private final String myContent;

  public Attachment(String path, String content) {
    myPath = path;
    myContent = content;
  }

  public String getPath() { return myPath; }

  public String getDisplayText() { return myContent; }
}
