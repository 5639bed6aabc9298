// Stand-in for the IDE host: a pattern of strings.
package com.intellij.patterns;

public class StringPattern extends ObjectPattern<String, StringPattern> {
  StringPattern() {
    super(String.class);
  }

  public StringPattern oneOf(String... values) {
    java.util.List<String> list = java.util.Arrays.asList(values);
    return withCondition((o, context) -> list.contains(o));
  }

  public StringPattern contains(String text) {
    return this;
  }
}
