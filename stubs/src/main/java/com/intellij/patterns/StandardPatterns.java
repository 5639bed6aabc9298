// Stand-in for the IDE host: the pattern factory
package com.intellij.patterns;

public class StandardPatterns {
  public static CharPattern character() { return new CharPattern(); }
  public static StringPattern string() { return new StringPattern(); }
  public static <T> ElementPattern<T> instanceOf(Class<T> aClass) { return (o, context) -> aClass.isInstance(o); }
  @SafeVarargs
  public static <T> ElementPattern<T> or(ElementPattern<? extends T>... patterns) {
    return (o, context) -> {
      for (ElementPattern<? extends T> pattern : patterns) if (pattern.accepts(o, context)) return true;
      return false;
    };
  }
  public static <T> ElementPattern<T> not(ElementPattern<T> pattern) {
    return (o, context) -> !pattern.accepts(o, context);
  }
  /**
   * oneOf keeps no condition here, while the platform's accepts only the given characters.
   */
  public static class CharPattern { public CharPattern oneOf(char... chars) { return this; } }
}
