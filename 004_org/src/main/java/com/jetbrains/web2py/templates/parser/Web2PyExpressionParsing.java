package com.jetbrains.web2py.templates.parser;

import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.parsing.ExpressionParsing;
import com.jetbrains.python.parsing.ParsingContext;
import com.jetbrains.web2py.templates.psi.Web2PyElementTypes;

/**
 * Python's expressions, where a name is a web2py reference (it also finds "for" variables, models, included
 * templates and the controller's dict).
 */
public class Web2PyExpressionParsing extends ExpressionParsing {
  public Web2PyExpressionParsing(ParsingContext context) {
    super(context);
  }

  @Override
  protected IElementType getReferenceType() {
    return Web2PyElementTypes.WEB2PY_REFERENCE;
  }
}
