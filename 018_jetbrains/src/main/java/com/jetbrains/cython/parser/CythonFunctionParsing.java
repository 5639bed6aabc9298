/*
 * Adapts the Python function parser to Cython. A function name is wrapped in a NAME_DECL node that
 * also holds the parameter list and return annotation. A parameter may carry a C type, an
 * ellipsis, a 'not None' or 'or None' suffix, and a '?' or '*' default. A decorator may come
 * before cdef or cpdef. Typed parameters go to the declaration parser in the shared context.
 * Decorated cdef and cpdef go to the statement parser with the scope cast to CythonParsingScope,
 * which the context's emptyParsingScope supplies.
 */
package com.jetbrains.cython.parser;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.cython.psi.elementTypes.CythonElementTypes;
import com.jetbrains.python.PyBundle;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;
import com.jetbrains.python.parsing.FunctionParsing;
import com.jetbrains.python.parsing.ParsingScope;

public class CythonFunctionParsing extends FunctionParsing {
  public CythonFunctionParsing(CythonParsingContext context) {
    super(context);
  }

  @Override
  public CythonParsingContext getParsingContext() {
    return (CythonParsingContext)myContext;
  }
  
  @Override
  protected IElementType getFunctionType() {
    return CythonElementTypes.FUNCTION_DECLARATION;
  }

  @Override
  protected IElementType getReferenceType() {
    return CythonElementTypes.REFERENCE_EXPRESSION;
  }

  @Override
  protected void parseFunctionInnards(PsiBuilder.Marker decLMarker) {
    // The keyword is consumed without a check, so callers must already stand on def or cdef.
    myBuilder.advanceLexer();// def or cdef
    PsiBuilder.Marker defNameM = myBuilder.mark();
    parseIdentifierOrSkip(PyTokenTypes.LPAR);
    parseParameterList();
    parseReturnTypeAnnotation();
    defNameM.done(CythonElementTypes.NAME_DECL);

    checkMatches(PyTokenTypes.COLON, PyBundle.message("PARSE.expected.colon"));
    // The body gets a fresh function scope, so flags of the enclosing scope such as cdef do not
    // carry into it.
    getStatementParser().parseSuite(decLMarker, getFunctionType(), myContext.emptyParsingScope().withFunction(true));
  }

  @Override
  protected boolean parseParameter(final IElementType endToken, final boolean inLambda) {
    // A bare '*' separator counts as a parsed parameter and leaves no node.
    if (atStarSeparator(endToken)) {
      return true;
    }

    if (inLambda || atAnyOfTokens(PyTokenTypes.MULT, PyTokenTypes.EXP)) {
      return super.parseParameter(endToken, inLambda);
    }

    // Returning false at the end token tells the caller that no parameter was there.
    if (atToken(endToken)) {
      return false;
    }

    final PsiBuilder.Marker marker = myBuilder.mark();
    if (atToken(PyTokenTypes.DOT)) {
      parseEllipsis();
      marker.done(CythonElementTypes.ELLIPSIS_DECL);
    }
    else {
      final CythonDeclParsing declParser = getParsingContext().getDeclParser();
      declParser.parseBaseTypeDecl(true);
      declParser.parseNameDecl(false, false, false);

      // optional "not None" / "or None" suffix
      if (atAnyOfTokens(PyTokenTypes.NOT_KEYWORD, PyTokenTypes.OR_KEYWORD)) {
        nextToken();
        // None is accepted both as a keyword token and as identifier text.
        if (atToken(PyTokenTypes.NONE_KEYWORD) || atToken(PyTokenTypes.IDENTIFIER, "None")) {
          nextToken();
        }
        else {
          myBuilder.error("'None' expected");
        }
      }

      if (atToken(PyTokenTypes.EQ)) {
        nextToken();
        // A default of '?' or '*' is consumed as a single token, with no expression node.
        if (atAnyOfTokens(CythonTokenTypes.QUESTION, PyTokenTypes.MULT)) {
          nextToken();
        }
        else {
          getExpressionParser().parseSingleExpression(false);
        }
      }

      marker.done(CythonElementTypes.NAMED_PARAMETER);
    }
    return true;
  }

  @Override
  protected void parseDeclarationAfterDecorator(PsiBuilder.Marker functionM, ParsingScope scope) {
    if (atAnyOfTokens(CythonTokenTypes.CDEF_KEYWORD, CythonTokenTypes.CPDEF_KEYWORD)) {
      // The assert relies on the scope coming from the Cython context's emptyParsingScope.
      assert scope instanceof CythonParsingScope;
      nextToken();
      getParsingContext().getStatementParser().parseCdefStatement(functionM, (CythonParsingScope)scope);
    }
    else if (atToken(PyTokenTypes.DEF_KEYWORD)) {
      parseFunctionInnards(functionM);
    }
    else if (atToken(PyTokenTypes.CLASS_KEYWORD)) {
      getStatementParser().parseClassDeclaration(functionM, scope);
    }
    else {
      // Error recovery builds an empty parameter list inside NAME_DECL plus an empty statement
      // list, giving the function node the same child shape as a normal parse.
      final PsiBuilder.Marker identifier = myBuilder.mark();
      myBuilder.error(PyBundle.message("PARSE.expected.@.or.def"));

      myBuilder.mark().done(PyElementTypes.PARAMETER_LIST);
      identifier.done(CythonElementTypes.NAME_DECL);
      myBuilder.mark().done(PyElementTypes.STATEMENT_LIST);

      functionM.done(getFunctionType());
    }
  }

  /**
   * Lookahead: '*' followed by the end token or a comma is kept, e.g. in (a, *, b). Otherwise, as
   * with *args, it rolls back so the Python rule sees the '*'.
   */
  private boolean atStarSeparator(final IElementType endToken) {
    final PsiBuilder.Marker marker = myBuilder.mark();
    if (atToken(PyTokenTypes.MULT)) {
      nextToken();
      if (atAnyOfTokens(endToken, PyTokenTypes.COMMA)) {
        marker.drop();
        return true;
      }
    }
    marker.rollbackTo();
    return false;
  }

  private void parseEllipsis() {
    final String message = "'...' expected";
    // The && stops after the first missing dot, so '..' yields one error, not several.
    if (checkMatches(PyTokenTypes.DOT, message) && checkMatches(PyTokenTypes.DOT, message)) {
      checkMatches(PyTokenTypes.DOT, message);
    }
  }

}
