/*
 * Parses Python statements inside web2py template tags by adjusting the standard Python statement
 * parser. The end-of-statement check is switched off, references are built with the web2py
 * reference element type, and expressions come from the parsing context's expression parser. Every
 * reported statement error sets a flag that callers can read and reset. A suite that is empty
 * because the tag closes right away is finished as an empty statement list.
 */
package com.jetbrains.web2py.templates.parser;

import com.intellij.lang.SyntaxTreeBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.ParsingContext;
import com.jetbrains.python.parsing.StatementParsing;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;
import com.jetbrains.web2py.templates.psi.Web2PyElementTypes;

import org.jetbrains.annotations.Nullable;

public class Web2PyStatementParsing extends StatementParsing {
  public Web2PyStatementParsing(ParsingContext context) {
    super(context);
    // Registers this parser as the builder's token type remapper, so token types pass through this
    // parser's remapping as they are read.
    myBuilder.setTokenTypeRemapper(this);
  }

  @Override
  protected void checkEndOfStatement() {
    // The empty body skips the base class check, so a statement is accepted without the usual
    // terminator after it.
    return;
  }

  @Override
  protected IElementType getReferenceType() {
    return Web2PyElementTypes.WEB2PY_REFERENCE;
  }

  @Override
  public ExpressionParsing getExpressionParser() {
    return myContext.getExpressionParser();
  }

  /**
   * Starts false and becomes true on the first reported statement error. It stays true until a
   * caller resets it with setHasError(false).
   */
  private boolean hasError = false;

  @Override
  protected void reportParseStatementError(SyntaxTreeBuilder builder, IElementType firstToken) {
    super.reportParseStatementError(builder, firstToken);
    hasError = true;
  }

  public boolean isHasError() {
    return hasError;
  }

  public void setHasError(boolean hasError) {
    this.hasError = hasError;
  }


  @Override
  public void parseSuite(@Nullable SyntaxTreeBuilder.Marker endMarker, @Nullable IElementType elType) {
    // When the tag end follows at once, as after the colon in `{{if x:}}`, an empty STATEMENT_LIST
    // is closed on the spot. The optional end marker is then completed with elType, and the base
    // suite parsing is skipped.
    if (myBuilder.getTokenType() == Web2PyTokenTypes.WEB2PY_TAG_END) {
      final SyntaxTreeBuilder.Marker statementMarker = myBuilder.mark();
      statementMarker.done(PyElementTypes.STATEMENT_LIST);
      if(endMarker != null) endMarker.done(elType);
      return;
    }
    super.parseSuite(endMarker, elType);
  }

}
