// Stand-in for the IDE host: the pattern factory
package com.intellij.patterns;

public class StandardPatterns {
  public static CharPattern character() { return new CharPattern(); }
  public static <T> ElementPattern<T> instanceOf(Class<T> aClass) { return new ElementPattern<T>() { }; }
  public static class CharPattern { public CharPattern oneOf(char... chars) { return this; } }
}
