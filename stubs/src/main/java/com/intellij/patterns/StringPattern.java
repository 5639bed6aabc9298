// Stand-in for the IDE host: a pattern of strings.
package com.intellij.patterns;

public class StringPattern extends ObjectPattern<String, StringPattern> {
  StringPattern() {
    super(String.class);
  }

  public StringPattern contains(String text) {
    return this;
  }
}
