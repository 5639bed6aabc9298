// Stand-in for the IDE host: shares the texts of tokens.
package com.intellij.util;

public interface CharTable {
  CharSequence intern(CharSequence text);
}
