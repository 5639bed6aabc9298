// Stand-in for the IDE host: the pattern factory
package com.intellij.patterns;

public class StandardPatterns {
  public static CharPattern character() { return new CharPattern(); }
  public static class CharPattern { public CharPattern oneOf(char... chars) { return this; } }
}
