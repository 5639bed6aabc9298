/*
 * Parses the condition of a Django `if` tag with PsiBuilder. A DjangoIfTagParsing built on the
 * same builder runs the inherited logical-expression grammar, with each factor parsed as a
 * relation. On success the caller's marker becomes an IF_TAG node; on failure it is dropped and no
 * if-tag node is produced. Relations with an operator become RELATION nodes, while a lone member
 * stays unwrapped.
 */
package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTagParser;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.django.lang.template.psi.DjangoTemplateElementTypes;

import org.jetbrains.annotations.NotNull;

public final class DjangoIfTagParser extends DjangoTagParser<DjangoTemplateParsing> implements DjangoTemplateTokenTypes {


  public void parse(final PsiBuilder builder, final PsiBuilder.Marker marker, final DjangoTemplateParsing templateParsing) {
    final DjangoIfTagParsing parser = new DjangoIfTagParsing(builder, templateParsing);

    final boolean res = parser.parseLogical();
    if (!res) {
      marker.drop();
      return;
    }

    marker.done(DjangoTemplateElementTypes.IF_TAG);
  }

  public static class DjangoIfTagParsing extends DjangoTemplateParsing {

    private final DjangoTemplateParsing myParser;

    public DjangoIfTagParsing(final PsiBuilder builder, final DjangoTemplateParsing parser) {
      super(builder, DJANGO_TAG_PARSER_REGISTRY);
      myParser = parser;
    }

    /**
     * Makes every operand of the logical grammar a relation.
     */
    protected boolean parseFactor() {
      return parseRelation();
    }

    // <member> | <member> is [not] <member> | <member> [not] in <member> | <member> <operator> <member>
    public boolean parseRelation() {

      final PsiBuilder.Marker rel = mark();

      if (!parseMemberLiteral()) return false;

      if (hasTokenType(IS)) return processIsKeyword(rel);

      // check if there are errors with context keyword
      boolean isTokenNot = false;
      boolean isTokenNotIn = false;
      // After `not`, a token other than `in` records "'in' expected" and still goes on to parse
      // the right operand. For example, `a not b` becomes a relation of `a` and `b`.
      if (hasTokenType(NOT)) {
        advance();
        if (!hasTokenType(IN)) {
          isTokenNot = true;
          error("'in' expected");
        }
        else {
          isTokenNotIn = true;
        }
      }
      // A bare member with no operator is accepted only when the tag ends or `and`/`or` follows.
      // The relation marker is dropped, so no RELATION node wraps it.
      if (!isTokenNot && !isTokenNotIn && !hasTokenType(DJANGO_RELATION_OPERATORS)) {
        rel.drop();

        if (isTagInjectionEnd() || hasTokenType(AND, OR)) return true;
        error("Operator expected");
        return false;
      }
      // After a `not` without `in`, the current token is already the right operand, so nothing is
      // consumed. Otherwise this consumes `in` or the relation operator.
      if (!isTokenNot) {
        advance();
      }
      // The right operand's result is ignored, so the relation is closed even when that operand is
      // missing.
      parseMemberLiteral();

      rel.done(DjangoTemplateElementTypes.RELATION);

      return true;
    }

    private boolean processIsKeyword(@NotNull final PsiBuilder.Marker rel) {
      // Consumes `is` and an optional `not`. A missing right operand drops the marker and fails
      // the whole condition.
      advance();
      if (hasTokenType(NOT)) {
        advance();
      }

      if (parseMemberLiteral()) {
        rel.done(DjangoTemplateElementTypes.RELATION);
        return true;
      }
      else {
        rel.drop();
        return false;
      }
    }
  }
}
