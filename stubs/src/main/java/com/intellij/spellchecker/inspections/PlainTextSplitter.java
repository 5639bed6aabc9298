// Stand-in for the IDE host (spellchecker): splits text at white space and punctuation, then each part as an identifier.
package com.intellij.spellchecker.inspections;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.Consumer;

public class PlainTextSplitter implements Splitter {
  private static final PlainTextSplitter INSTANCE = new PlainTextSplitter();

  public static PlainTextSplitter getInstance() {
    return INSTANCE;
  }

  @Override
  public void split(String text, TextRange range, Consumer<TextRange> consumer) {
    int i = range.getStartOffset();
    int end = range.getEndOffset();
    while (i < end) {
      while (i < end && !Character.isLetterOrDigit(text.charAt(i))) i++;
      int start = i;
      while (i < end && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) i++;
      if (i > start) IdentifierSplitter.getInstance().split(text, new TextRange(start, i), consumer);
    }
  }
}
