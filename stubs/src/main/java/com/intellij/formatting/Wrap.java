// Stand-in for the IDE host: where a block may be wrapped (not done here).
package com.intellij.formatting;

public class Wrap {
  public static Wrap createWrap(WrapType type, boolean wrapFirstElement) {
    return new Wrap();
  }
}
