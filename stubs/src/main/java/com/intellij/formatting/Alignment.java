// Stand-in for the IDE host: blocks that share one are lined up in a column (not done here).
package com.intellij.formatting;

public class Alignment {
  public static Alignment createAlignment(boolean allowBackwardShift) {
    return new Alignment();
  }
}
