// Stand-in for the IDE host (spellchecker): takes the text ranges a tokenizer gives and checks their words.
package com.intellij.spellchecker.tokenizer;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.spellchecker.inspections.Splitter;

public abstract class TokenConsumer {
  public abstract void consumeToken(PsiElement element, String text, boolean useRename, int offset, TextRange rangeToCheck, Splitter splitter);
}
