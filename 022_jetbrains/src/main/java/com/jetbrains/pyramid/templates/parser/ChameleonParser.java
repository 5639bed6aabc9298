/*
 * Parses Chameleon tokens into a root node holding ATTRIBUTE, SUBSTITUTION and PYTHON_BLOCK nodes
 * side by side, none nested in another. Attribute values and substitutions go through
 * parseExpression, which turns identifier chains into nested REFERENCE_EXPRESSION nodes; markup
 * and other tokens stay leaves under the root.
 */
package com.jetbrains.pyramid.templates.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.pyramid.templates.lexer.ChameleonTokenTypes;
import com.jetbrains.pyramid.templates.psi.ChameleonElementTypes;
import com.jetbrains.python.PyTokenTypes;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a flat sequence of a template's attributes, substitutions and code blocks; the names in their expressions
 * become references (a.b a reference qualified by a). The markup between them is stepped over.
 */
public class ChameleonParser implements PsiParser, ChameleonTokenTypes, ChameleonElementTypes {
  @NotNull
  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    final PsiBuilder.Marker rootMarker = builder.mark();
    while (!builder.eof()) {
      final IElementType token = builder.getTokenType();
      // An attribute is its name, then an optional '=', then an optional quoted expression;
      // 'tal:x' alone gives an ATTRIBUTE holding just the name.
      if (token == ATTR_NAME) {
        final PsiBuilder.Marker attribute = builder.mark();
        builder.advanceLexer();
        if (builder.getTokenType() == ATTR_EQ) builder.advanceLexer();
        if (builder.getTokenType() == ATTR_START_DELIM) {
          builder.advanceLexer();
          parseExpression(builder, ATTR_END_DELIM, "'\"' expected");
        }
        attribute.done(ATTRIBUTE);
      }
      else if (token == SUBSTITUTION_EXPR) {
        final PsiBuilder.Marker substitution = builder.mark();
        builder.advanceLexer();
        // The expression and its closing '}' belong to the SUBSTITUTION.
        parseExpression(builder, SUBSTITUTION_END, "'}' expected");
        substitution.done(SUBSTITUTION);
      }
      else if (token == PYTHON_START) {
        final PsiBuilder.Marker block = builder.mark();
        builder.advanceLexer();
        // The code token is optional, so '<?python?>' makes an empty block; a missing '?>' is
        // reported but the block is still closed.
        if (builder.getTokenType() == PYTHON_CODE) builder.advanceLexer();
        if (builder.getTokenType() == PYTHON_END) builder.advanceLexer();
        else builder.error("'?>' expected");
        block.done(PYTHON_BLOCK);
      }
      else {
        // Markup and any token out of place are consumed without a node.
        builder.advanceLexer();
      }
    }
    rootMarker.done(root);
    return builder.getTreeBuilt();
  }

  /** The expression up to its end token, which is taken too; an error where the text ends first. */
  private static void parseExpression(PsiBuilder builder, IElementType end, String missingEnd) {
    while (!builder.eof() && builder.getTokenType() != end) {
      // Each identifier starts a reference; other tokens in the expression stay leaves in the
      // enclosing node.
      if (builder.getTokenType() == PyTokenTypes.IDENTIFIER) {
        PsiBuilder.Marker reference = builder.mark();
        builder.advanceLexer();
        reference.done(REFERENCE_EXPRESSION);
        while (builder.getTokenType() == PyTokenTypes.DOT) {
          // precede reopens at the same start, so 'a.b.c' nests as REF(REF(REF(a).b).c).
          reference = reference.precede();
          builder.advanceLexer();
          // A dot with no name after it, as in 'a.', still closes a reference.
          if (builder.getTokenType() == PyTokenTypes.IDENTIFIER) builder.advanceLexer();
          reference.done(REFERENCE_EXPRESSION);
        }
      }
      else {
        builder.advanceLexer();
      }
    }
    // Text ending before the end token gives the error; otherwise the end token is consumed.
    if (builder.eof()) builder.error(missingEnd);
    else builder.advanceLexer();
  }
}
