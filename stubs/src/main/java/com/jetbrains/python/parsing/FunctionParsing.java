// Stand-in for the IDE host (the Python plug-in): parses a function's parameter list: "(a, b=1, *args, **kwargs)".
package com.jetbrains.python.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PyElementTypes;
import com.jetbrains.python.PyTokenTypes;

public class FunctionParsing extends Parsing {
  public FunctionParsing(ParsingContext context) {
    super(context);
  }

  public void parseParameterList() {
    PsiBuilder.Marker list = myBuilder.mark();
    if (!checkMatches(PyTokenTypes.LPAR, "'(' expected")) {
      list.done(PyElementTypes.PARAMETER_LIST);
      return;
    }
    while (!atToken(PyTokenTypes.RPAR) && !atForeignToken()) {
      if (!parseParameter(PyTokenTypes.RPAR, false)) break;
      if (!matchToken(PyTokenTypes.COMMA)) break;
    }
    checkMatches(PyTokenTypes.RPAR, "')' expected");
    list.done(PyElementTypes.PARAMETER_LIST);
  }

  /** One parameter ("a", "b=1", "*args", "**kw"); false where none stands before the end token. */
  protected boolean parseParameter(IElementType endToken, boolean inLambda) {
    PsiBuilder.Marker parameter = myBuilder.mark();
    // Only '*' or '**' followed by a name counts as a parameter here, so a bare '*' separator or a
    // '/' ends the list with an error, while the Python plug-in parses both.
    if (!matchToken(PyTokenTypes.MULT)) matchToken(PyTokenTypes.EXP);
    if (!checkMatches(PyTokenTypes.IDENTIFIER, "parameter name expected")) {
      parameter.drop();
      return false;
    }
    if (!inLambda && matchToken(PyTokenTypes.COLON)) myContext.getExpressionParser().parseSingleExpression(false);
    if (matchToken(PyTokenTypes.EQ)) {
      if (!myContext.getExpressionParser().parseSingleExpression(false)) myBuilder.error("default value expected");
    }
    parameter.done(PyElementTypes.NAMED_PARAMETER);
    return true;
  }

  /** "-> type" after the parameters, where there is one. */
  public void parseReturnTypeAnnotation() {
    if (!atToken(PyTokenTypes.RARROW)) return;
    PsiBuilder.Marker annotation = myBuilder.mark();
    myBuilder.advanceLexer();
    if (!myContext.getExpressionParser().parseSingleExpression(false)) myBuilder.error("expression expected");
    annotation.done(PyElementTypes.ANNOTATION);
  }

  protected IElementType getFunctionType() {
    return PyElementTypes.FUNCTION_DECLARATION;
  }

  /** "def f(...): ..." from its keyword; the marker becomes the function. */
  public void parseFunctionDeclaration(PsiBuilder.Marker functionMarker, boolean async) {
    // The async flag is ignored in this stub; the Python plug-in carries it into the scope of the
    // function body.
    parseFunctionDeclaration(functionMarker);
  }

  public void parseFunctionDeclaration(PsiBuilder.Marker functionMarker) {
    parseFunctionInnards(functionMarker);
  }

  protected void parseFunctionInnards(PsiBuilder.Marker functionMarker) {
    myBuilder.advanceLexer();
    parseIdentifierOrSkip(PyTokenTypes.LPAR);
    parseParameterList();
    parseReturnTypeAnnotation();
    checkMatches(PyTokenTypes.COLON, "':' expected");
    getStatementParser().parseSuite(functionMarker, getFunctionType(), myContext.emptyParsingScope().withFunction(true));
  }

  /** The name where it stands; else an error, stepping over a token that is none of the ones that may follow. */
  protected boolean parseIdentifierOrSkip(IElementType... validSuccessiveTokens) {
    if (matchToken(PyTokenTypes.IDENTIFIER)) return true;
    PsiBuilder.Marker error = myBuilder.mark();
    if (!myBuilder.eof() && !atAnyOfTokens(validSuccessiveTokens)) myBuilder.advanceLexer();
    error.error("identifier expected");
    return false;
  }

  /** "@decorator(...)" lines, then the function or class they decorate. */
  public void parseDecoratedDeclaration(ParsingScope scope) {
    PsiBuilder.Marker declaration = myBuilder.mark();
    PsiBuilder.Marker list = myBuilder.mark();
    while (atToken(PyTokenTypes.AT)) {
      PsiBuilder.Marker decorator = myBuilder.mark();
      myBuilder.advanceLexer();
      myContext.getExpressionParser().parseMemberExpression(false);
      decorator.done(PyElementTypes.DECORATOR_CALL);
      if (!matchToken(PyTokenTypes.STATEMENT_BREAK)) myBuilder.error("end of statement expected");
    }
    list.done(PyElementTypes.DECORATOR_LIST);
    parseDeclarationAfterDecorator(declaration, scope);
  }

  protected void parseDeclarationAfterDecorator(PsiBuilder.Marker declaration, ParsingScope scope) {
    if (atToken(PyTokenTypes.DEF_KEYWORD)) {
      parseFunctionInnards(declaration);
    }
    else if (atToken(PyTokenTypes.CLASS_KEYWORD)) {
      getStatementParser().parseClassDeclaration(declaration, scope);
    }
    else {
      myBuilder.error("'@' or 'def' expected");
      declaration.done(getFunctionType());
    }
  }
}
