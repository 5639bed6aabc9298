// Stand-in for the IDE host (spellchecker): splits an identifier into words at underscores, digits and case humps.
package com.intellij.spellchecker.inspections;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.Consumer;

public class IdentifierSplitter implements Splitter {
  private static final IdentifierSplitter INSTANCE = new IdentifierSplitter();

  public static IdentifierSplitter getInstance() {
    return INSTANCE;
  }

  @Override
  public void split(String text, TextRange range, Consumer<TextRange> consumer) {
    int i = range.getStartOffset();
    int end = range.getEndOffset();
    while (i < end) {
      while (i < end && !Character.isLetter(text.charAt(i))) i++;
      int start = i;
      if (i < end && Character.isUpperCase(text.charAt(i))) {
        while (i < end && Character.isUpperCase(text.charAt(i))) i++;
        // "HTMLParser": the last capital starts the next word
        if (i < end && Character.isLowerCase(text.charAt(i)) && i - start > 1) i--;
      }
      while (i < end && Character.isLowerCase(text.charAt(i))) i++;
      if (i > start) consumer.consume(new TextRange(start, i));
    }
  }
}
