// Stand-in for the IDE host (the Python plug-in): the base of the Python parsers: the context, its builder, and the
// helpers they share.
package com.jetbrains.python.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.PythonLanguage;

public class Parsing {
  protected final ParsingContext myContext;
  protected final PsiBuilder myBuilder;

  protected Parsing(ParsingContext context) {
    myContext = context;
    myBuilder = context.getBuilder();
  }

  public ParsingContext getParsingContext() {
    return myContext;
  }

  protected IElementType getReferenceType() {
    return com.jetbrains.python.PyElementTypes.REFERENCE_EXPRESSION;
  }

  protected boolean atToken(IElementType type) {
    return myBuilder.getTokenType() == type;
  }

  protected boolean matchToken(IElementType type) {
    if (myBuilder.getTokenType() != type) return false;
    myBuilder.advanceLexer();
    return true;
  }

  protected boolean checkMatches(IElementType type, String message) {
    if (matchToken(type)) return true;
    myBuilder.error(message);
    return false;
  }

  /** Whether the token is no Python token (e.g. the template's own around Python code), where Python code ends. */
  protected boolean atForeignToken() {
    IElementType type = myBuilder.getTokenType();
    return type == null || type.getLanguage() != PythonLanguage.INSTANCE;
  }
}
