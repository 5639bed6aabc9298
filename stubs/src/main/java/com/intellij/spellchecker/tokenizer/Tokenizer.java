// Stand-in for the IDE host (spellchecker): gives the text of an element to check.
package com.intellij.spellchecker.tokenizer;

import com.intellij.psi.PsiElement;

public abstract class Tokenizer<T extends PsiElement> {
  public abstract void tokenize(T element, TokenConsumer consumer);
}
