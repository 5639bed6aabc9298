// Stand-in for the IDE host: takes the tokens of a set; white space text becomes PsiWhiteSpace, the rest the
// language's leaves.
package com.intellij.psi.impl.source.parsing;

import com.intellij.lang.ASTFactory;
import com.intellij.lexer.Lexer;
import com.intellij.psi.impl.source.ParsingContext;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;

public abstract class DefaultWhiteSpaceTokenProcessorImpl implements TokenProcessor {
  protected abstract boolean isInSet(IElementType type);

  @Override
  public boolean isTokenValid(IElementType tokenType) {
    return tokenType != null && isInSet(tokenType);
  }

  @Override
  public TreeElement process(Lexer lexer, ParsingContext context) {
    CompositeElement chain = new CompositeElement(null);
    while (isTokenValid(lexer.getTokenType())) {
      CharSequence text = context.getCharTable().intern(lexer.getTokenSequence());
      chain.rawAddChildren(text.toString().isBlank() ? new PsiWhiteSpaceImpl(text) : ASTFactory.leaf(lexer.getTokenType(), text));
      lexer.advance();
    }
    return chain.getFirstChildNode();
  }
}
