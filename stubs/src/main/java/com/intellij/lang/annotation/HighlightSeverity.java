// Stand-in for the IDE host: how severe an annotation is.
package com.intellij.lang.annotation;

public class HighlightSeverity {
  public static final HighlightSeverity INFORMATION = new HighlightSeverity("INFORMATION");
  public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING");
  public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR");
  private final String myName;

  public HighlightSeverity(String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName;
  }
}
