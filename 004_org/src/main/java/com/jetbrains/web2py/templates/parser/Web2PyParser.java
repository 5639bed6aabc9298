/*
 * Parses a template into web2py tag nodes. Tokens outside tags are stepped over, and each run from
 * a start token to an end token becomes a tag node. Its content is parsed piece by piece in
 * parseTagContent, using the Python expression, function and statement parsers from a web2py
 * parsing context. That method reports whether a piece hit an error, and parseTag then either
 * closes the tag or drops it with a closing-expected error. Statement breaks and indent tokens
 * between pieces are skipped, so one tag can hold several statements.
 */
package com.jetbrains.web2py.templates.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.PythonProBundle;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.ParsingContext;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;
import com.jetbrains.web2py.templates.psi.Web2PyElementTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Web2PyParser implements PsiParser, Web2PyElementTypes, Web2PyTokenTypes {

  @Override
  @NotNull
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    final PsiBuilder.Marker rootMarker = builder.mark();
    Parsing parsing = new Parsing(builder);
    parsing.parseDocument();
    rootMarker.done(root);
    ASTNode treeBuilt = builder.getTreeBuilt();
    return treeBuilt;
  }

  private static class Parsing {
    private final PsiBuilder myBuilder;
    protected ParsingContext myContext;

    /**
     * Headers parsed as keyword, expression, colon; def and except are tested by their own
     * branches before this set is checked.
     */
    private final TokenSet ourKeywords = TokenSet.create(
            PyTokenTypes.IF_KEYWORD,           // if
            PyTokenTypes.FOR_KEYWORD,          // for
            PyTokenTypes.CLASS_KEYWORD,        // class
            PyTokenTypes.DEF_KEYWORD,          // def
            PyTokenTypes.ELIF_KEYWORD,         // elif
            PyTokenTypes.WHILE_KEYWORD,        // while
            PyTokenTypes.EXCEPT_KEYWORD,       // except
            PyTokenTypes.WITH_KEYWORD         // with

    );

    Parsing(PsiBuilder builder) {
      myBuilder = builder;
      myContext = new Web2PyParsingContext(myBuilder);
    }

    /**
     * Each call to parseTag consumes at least one token, so this loop always reaches the end of
     * input.
     */
    private void parseDocument() {
      while (!myBuilder.eof()) {
        parseTag();
      }
    }

    private void parseTag() {
      if (token() == WEB2PY_TAG_START) {
        PsiBuilder.Marker tag = mark();
        advance();
        // The token at the start of a piece is saved before parsing, so a bad character at that
        // position can be detected once the piece has been parsed.
        while (token() != WEB2PY_TAG_END && !myBuilder.eof()) {
          IElementType token = token();
          PsiBuilder.Marker errorMark = myBuilder.mark();
          final boolean hasErrors = parseTagContent();
          // After an error the partly parsed content stays. If the end token follows, the tag is
          // still closed; otherwise a closing error is reported and the tag marker is dropped,
          // leaving its children at the level above.
          if (hasErrors) {
            errorMark.drop();
            if (token() == WEB2PY_TAG_END) {
              advance();
              tag.done(WEB2PY_TAG);
            } else {
              error(PythonProBundle.message("python.web2py.parsing.error.closing.expected"));
              tag.drop();
            }
            return;
          } else if (token == PyTokenTypes.BAD_CHARACTER) {
            errorMark.rollbackTo();
            error(PythonProBundle.message("python.web2py.parsing.error.closing.expected"));
            tag.drop();
            return;
          }
          errorMark.drop();

          // These tokens come from the indenting lexer between lines of code. Skipping them lets
          // two statements on separate lines of one tag both be parsed.
          while (token() == PyTokenTypes.STATEMENT_BREAK || token() == PyTokenTypes.INDENT ||
                  token() == PyTokenTypes.DEDENT || token() == PyTokenTypes.INCONSISTENT_DEDENT) {
            advance();
          }
        }

        // Reached when the content ended without a parse error, either at the end token or at end
        // of input.
        if (token() == WEB2PY_TAG_END) {
          advance();
          tag.done(WEB2PY_TAG);
        } else {
          error(PythonProBundle.message("python.web2py.parsing.error.closing.expected"));
          tag.drop();
        }
      } else {
        // A token outside a tag is consumed without getting a node of its own.
        advance();
      }
    }

    /**
     * Parses one piece of tag content. It returns true only when a colon is missing or the
     * statement parser flagged an error, and false lets parseTag continue. Example: for the tokens
     * "= x", the first branch advances past = and parses x as an expression, then returns false.
     */
    private boolean parseTagContent() {
      if (token() == PyTokenTypes.EQ) {
        advance();
        ExpressionParsing parser = myContext.getExpressionParser();
        parser.parseExpression();
      }
      else if (token() == WEB2PY_EXTEND || token() == WEB2PY_INCLUDE) {
        // The argument of extend or include is parsed only when it is a single-quoted string
        // token; otherwise nothing more is consumed here.
        advance();
        if (token() == PyTokenTypes.SINGLE_QUOTED_STRING) {
          myContext.getExpressionParser().parseStringLiteralExpression();
        }
      }
      else if (token() == WEB2PY_BLOCK) {
        advance();
        if (token() == PyTokenTypes.IDENTIFIER) {
          advance();
        }
      }
      else if (token() == PyTokenTypes.PASS_KEYWORD || token() == WEB2PY_SUPER ||
               token() == WEB2PY_END) {
        advance();
      }
      else if (token() == PyTokenTypes.ELSE_KEYWORD || token() == PyTokenTypes.TRY_KEYWORD ||
               token() == PyTokenTypes.FINALLY_KEYWORD) {
        advance();
        if (token() == PyTokenTypes.COLON) {
          advance();
        } else {
          error(PythonProBundle.message("python.web2py.parsing.error.colon.expected"));
          return true;
        }
      } else if (token() == PyTokenTypes.DEF_KEYWORD) {
        // The function is parsed in a new empty scope, which is popped right afterwards so pushes
        // and pops stay balanced.
        myContext.pushScope(myContext.emptyParsingScope());
        myContext.getFunctionParser().parseFunctionDeclaration(myBuilder.mark(), false);
        myContext.popScope();
      } else if (token() == PyTokenTypes.EXCEPT_KEYWORD) {
        advance();
        // EXCEPT_KEYWORD can occur without expression
        if (token() == PyTokenTypes.COLON) {
          advance();
        } else {
          myContext.getExpressionParser().parseExpression();
          if (token() == PyTokenTypes.COLON) {
            advance();
          } else {
            error(PythonProBundle.message("python.web2py.parsing.error.colon.expected"));
            return true;
          }
        }
      } else if (ourKeywords.contains(token())) {
        advance();
        myContext.getExpressionParser().parseExpression();
        if (token() == PyTokenTypes.COLON) {
          advance();
        } else {
          error(PythonProBundle.message("python.web2py.parsing.error.colon.expected"));
          return true;
        }
      } else {
        // The cast needs the context's statement parser to be a Web2PyStatementParsing, which
        // Web2PyParsingContext provides. Its error flag is cleared after it is read, so the next
        // piece starts clean.
        Web2PyStatementParsing statementParser = (Web2PyStatementParsing) myContext.getStatementParser();
        myContext.pushScope(myContext.emptyParsingScope());
        statementParser.parseStatement();
        myContext.popScope();
        if (statementParser.isHasError()) {
          statementParser.setHasError(false);
          return true;
        }
      }
      return false;
    }

    private IElementType token() {
      return myBuilder.getTokenType();
    }

    private PsiBuilder.Marker mark() {
      return myBuilder.mark();
    }

    private void advance() {
      myBuilder.advanceLexer();
    }

    /**
     * Puts an empty error element before the current token and then consumes that token, so
     * repeated errors still move forward. The optional marker is dropped after that.
     */
    private void error(@Nullable PsiBuilder.Marker marker, @NotNull @NlsContexts.ParsingError String errorString) {
      PsiBuilder.Marker err = mark();
      err.error(errorString);
      advance();
      if (marker != null) {
        marker.drop();
      }
    }

    private void error(@NotNull @NlsContexts.ParsingError String errorString) {
      error(null, errorString);
    }
  }
}
