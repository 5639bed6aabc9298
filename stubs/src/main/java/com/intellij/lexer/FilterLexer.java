// Stand-in for the IDE host: a lexer that steps over the tokens its filter rejects.
package com.intellij.lexer;

import com.intellij.psi.tree.IElementType;

public class FilterLexer extends DelegateLexer {
  public interface Filter {
    boolean reject(IElementType type);
  }

  private final Filter myFilter;

  public FilterLexer(Lexer original, Filter filter) {
    super(original);
    myFilter = filter;
  }

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    super.start(buffer, startOffset, endOffset, initialState);
    skip();
  }

  @Override
  public void advance() {
    super.advance();
    skip();
  }

  private void skip() {
    while (getDelegate().getTokenType() != null && myFilter.reject(getDelegate().getTokenType())) getDelegate().advance();
  }
}
