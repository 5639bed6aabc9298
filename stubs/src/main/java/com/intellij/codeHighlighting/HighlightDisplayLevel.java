// Stand-in for the IDE host: the level an inspection's problems show at
package com.intellij.codeHighlighting;

public class HighlightDisplayLevel {
  public static final HighlightDisplayLevel ERROR = new HighlightDisplayLevel();
  public static final HighlightDisplayLevel WARNING = new HighlightDisplayLevel();
}
