// Stand-in for the IDE host: the kinds of wrapping a block may ask for.
package com.intellij.formatting;

public enum WrapType {
  ALWAYS, NORMAL, NONE, CHOP_DOWN_IF_LONG
}
