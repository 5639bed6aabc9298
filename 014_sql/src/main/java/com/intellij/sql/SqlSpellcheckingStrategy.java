/*
 * Tells the spellchecker how to split SQL text into words. String literals are checked as plain
 * text, and identifier tokens go to a private tokenizer that splits them into words. Every other
 * element falls back to the default strategy.
 */
package com.intellij.sql;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.spellchecker.inspections.IdentifierSplitter;
import com.intellij.spellchecker.tokenizer.SpellcheckingStrategy;
import com.intellij.spellchecker.tokenizer.TokenConsumer;
import com.intellij.spellchecker.tokenizer.Tokenizer;
import com.intellij.sql.psi.SqlTokens;
import com.intellij.sql.psi.impl.SqlStringTokenElement;

import org.jetbrains.annotations.NotNull;

public class SqlSpellcheckingStrategy extends SpellcheckingStrategy {
  private final Tokenizer<LeafPsiElement> mySqlIdentifierTokenizer;

  public SqlSpellcheckingStrategy() {
    mySqlIdentifierTokenizer = new SqlIdentifierTokenizer();
  }

  @NotNull
  @Override
  public Tokenizer getTokenizer(PsiElement psiElement) {
    // String literals are tested first, so their text is checked as prose and never reaches the
    // identifier tokenizer.
    if (psiElement instanceof SqlStringTokenElement) return TEXT_TOKENIZER;
    if (psiElement instanceof LeafPsiElement) {
      IElementType t = ((LeafPsiElement)psiElement).getElementType();
      // Only identifier tokens get the identifier splitter. Keywords and other leaf tokens fall
      // through to the default handling below.
      if (t == SqlTokens.SQL_IDENT) return mySqlIdentifierTokenizer;
    }
    return super.getTokenizer(psiElement);
  }

  private static class SqlIdentifierTokenizer extends Tokenizer<LeafPsiElement> {
    private SqlIdentifierTokenizer() {}

    @Override
    public void tokenize(@NotNull final LeafPsiElement element, final TokenConsumer consumer) {
      String s = element.getText();
      // Leading characters that are not letters are skipped, so "_name" starts the checked range
      // at 1 and spans the 4 letters after it. If no letter is found, the range is empty.
      int offs = 0;
      int len = s.length();
      while (offs < len && !Character.isLetter(s.charAt(offs))) offs++;
      consumer.consumeToken(element, s, true, 0, TextRange.from(offs, len - offs), IdentifierSplitter.getInstance());
    }
  }
}
