// Stand-in for the IDE host: how far a block is indented from its parent.
package com.intellij.formatting;

public class Indent {
  private static final Indent NONE = new Indent(false);
  private static final Indent NORMAL = new Indent(true);
  final boolean myNormal;

  private Indent(boolean normal) {
    myNormal = normal;
  }

  public static Indent getNoneIndent() {
    return NONE;
  }

  public static Indent getNormalIndent() {
    return NORMAL;
  }
}
