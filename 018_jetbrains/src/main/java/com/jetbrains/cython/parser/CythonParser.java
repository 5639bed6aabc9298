package com.jetbrains.cython.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.python.psi.LanguageLevel;

/**
 * Parses a Cython file: its statements, one after another, with the Cython parsers of a {@link CythonParsingContext}.
 */
public class CythonParser implements PsiParser {
  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    final PsiBuilder.Marker rootMarker = builder.mark();
    final CythonParsingContext context = new CythonParsingContext(builder, LanguageLevel.getDefault(), null);
    final CythonStatementParsing statementParser = context.getStatementParser();
    while (!builder.eof()) {
      statementParser.parseStatement(context.emptyParsingScope());
    }
    rootMarker.done(root);
    return builder.getTreeBuilt();
  }
}
