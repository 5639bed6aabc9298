// Stand-in for the IDE host: the spellchecker's pass over an opened file, giving the words that the language's
// registered strategies (com.intellij.spellchecker.support) hand over for checking, with their ranges.
package com.intellij.idea;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.spellchecker.inspections.Splitter;
import com.intellij.spellchecker.tokenizer.SpellcheckingStrategy;
import com.intellij.spellchecker.tokenizer.TokenConsumer;
import com.intellij.spellchecker.tokenizer.Tokenizer;

import java.util.ArrayList;
import java.util.List;

final class Spellchecking {
  private Spellchecking() {
  }

  /** The words to check, one "start-end word" line each; null when no strategy is registered for the language. */
  @SuppressWarnings("unchecked")
  static List<String> words(Language language, List<PsiElement> elements) {
    List<String> lines = null;
    for (Registry.Entry entry : Registry.entries("com.intellij.spellchecker.support")) {
      if (!(entry.instance instanceof SpellcheckingStrategy strategy) || !language.isKindOf(Language.findLanguageByID(entry.attributes.get("language")))) continue;
      List<String> found = lines = lines == null ? new ArrayList<>() : lines;
      TokenConsumer consumer = new TokenConsumer() {
        @Override
        public void consumeToken(PsiElement element, String text, boolean useRename, int offset, TextRange rangeToCheck, Splitter splitter) {
          int base = element.getTextRange().getStartOffset() + offset;
          splitter.split(text, rangeToCheck, word -> found.add((base + word.getStartOffset()) + "-" + (base + word.getEndOffset()) + " " + word.substring(text)));
        }
      };
      for (PsiElement element : elements) {
        Tokenizer<PsiElement> tokenizer = strategy.getTokenizer(element);
        tokenizer.tokenize(element, consumer);
      }
    }
    return lines;
  }
}
