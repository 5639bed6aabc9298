// Stand-in for the IDE host (spellchecker): which tokenizer a language's element is checked with (com.intellij.spellchecker.support).
package com.intellij.spellchecker.tokenizer;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.spellchecker.inspections.PlainTextSplitter;

public class SpellcheckingStrategy {
  public static final Tokenizer EMPTY_TOKENIZER = new Tokenizer<PsiElement>() {
    @Override
    public void tokenize(PsiElement element, TokenConsumer consumer) {
    }
  };

  public static final Tokenizer<PsiElement> TEXT_TOKENIZER = new Tokenizer<PsiElement>() {
    @Override
    public void tokenize(PsiElement element, TokenConsumer consumer) {
      String text = element.getText();
      consumer.consumeToken(element, text, false, 0, new TextRange(0, text.length()), PlainTextSplitter.getInstance());
    }
  };

  public Tokenizer getTokenizer(PsiElement element) {
    // Only comments get a tokenizer in this stub, so every other element is skipped; the host's
    // strategy also checks plain text and named elements.
    return element instanceof PsiComment ? TEXT_TOKENIZER : EMPTY_TOKENIZER;
  }
}
