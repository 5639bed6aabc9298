/*
 * Parses the rest of a set tag: a list of target names, an equals sign and then an expression. It
 * closes the tag's marker as a SET_TAG node.
 */
package com.jetbrains.jinja2.parsing;

import com.intellij.lang.PsiBuilder;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.django.lang.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.django.lang.template.parsing.parser.DjangoTagParser;

public class Jinja2SetTagParser extends DjangoTagParser<Jinja2TemplateParsing> {

  @Override
  public void parse(PsiBuilder builder, PsiBuilder.Marker tagStart, Jinja2TemplateParsing parsing) {
    parsing.parseNameList();
    // The empty array adds no other accepted types, so only ASSIGN passes this test.
    if (!parsing.hasTokenType(DjangoTemplateTokenTypes.ASSIGN, new IElementType[0])) {
      parsing.error("'=' expected");
    } else {
      parsing.advance();
      parsing.parseExpression();
    }
    // This runs on both branches, so a missing '=' still yields a SET_TAG node, with the error
    // inside it and no expression parsed.
    tagStart.done(Jinja2ElementTypes.SET_TAG);
  }

}
