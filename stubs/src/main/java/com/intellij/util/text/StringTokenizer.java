// Stand-in for the IDE host: a string tokenizer.
package com.intellij.util.text;

public class StringTokenizer extends java.util.StringTokenizer {
  public StringTokenizer(String str, String delim) {
    super(str, delim);
  }
}
