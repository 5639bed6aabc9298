// Stand-in for the IDE host: the level an inspection's problems show at
package com.intellij.codeHighlighting;

/**
 * Only a name here; the IDE's levels also carry a severity and an icon.
 */
public class HighlightDisplayLevel {
  public static final HighlightDisplayLevel ERROR = new HighlightDisplayLevel("ERROR");
  public static final HighlightDisplayLevel WARNING = new HighlightDisplayLevel("WARNING");

  public static final HighlightDisplayLevel WEAK_WARNING = new HighlightDisplayLevel("WEAK WARNING");

  public static final HighlightDisplayLevel DO_NOT_SHOW = new HighlightDisplayLevel("INFORMATION");

  private final String myName;

  private HighlightDisplayLevel(String name) {
    myName = name;
  }

  @Override
  public String toString() {
    return myName;
  }
}
