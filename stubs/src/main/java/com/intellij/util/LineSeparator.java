// Stand-in for the IDE host: line separators.
package com.intellij.util;

public enum LineSeparator {
  LF("\n"), CRLF("\r\n"), CR("\r");

  private final String mySeparator;

  LineSeparator(String separator) {
    mySeparator = separator;
  }

  public String getSeparatorString() {
    return mySeparator;
  }
}
