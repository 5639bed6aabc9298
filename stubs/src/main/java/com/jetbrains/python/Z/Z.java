// Stand-in for the obfuscator runtime that 033's Messages calls before each bundle lookup. It decodes nothing.
package com.jetbrains.python.Z;

public final class Z {
  public static void Z() {
  }
}
