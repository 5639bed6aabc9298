// Stand-in for the IDE host (spellchecker): splits a range of a text into the words to check.
package com.intellij.spellchecker.inspections;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.Consumer;

public interface Splitter {
  void split(String text, TextRange range, Consumer<TextRange> consumer);
}
