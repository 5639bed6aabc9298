// Stand-in for the IDE host (the Python plug-in): parses a function's parameter list: "(a, b=1, *args, **kwargs)".
package com.jetbrains.python.parsing;

import com.intellij.lang.PsiBuilder;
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
      PsiBuilder.Marker parameter = myBuilder.mark();
      if (!matchToken(PyTokenTypes.MULT)) matchToken(PyTokenTypes.EXP);
      if (!checkMatches(PyTokenTypes.IDENTIFIER, "parameter name expected")) {
        parameter.drop();
        break;
      }
      if (matchToken(PyTokenTypes.COLON)) myContext.getExpressionParser().parseSingleExpression(false);
      if (matchToken(PyTokenTypes.EQ)) {
        if (!myContext.getExpressionParser().parseSingleExpression(false)) myBuilder.error("default value expected");
      }
      parameter.done(PyElementTypes.NAMED_PARAMETER);
      if (!matchToken(PyTokenTypes.COMMA)) break;
    }
    checkMatches(PyTokenTypes.RPAR, "')' expected");
    list.done(PyElementTypes.PARAMETER_LIST);
  }
}
