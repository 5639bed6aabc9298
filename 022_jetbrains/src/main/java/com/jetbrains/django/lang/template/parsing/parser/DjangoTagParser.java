package com.jetbrains.django.lang.template.parsing.parser;

import com.intellij.lang.PsiBuilder;

/**
 * Parses the rest of one {% tag %} after its name. The marker starts at the tag name; the parser closes it
 * (with the tag's element type) or drops it.
 */
public abstract class DjangoTagParser<T extends DjangoTemplateParsing> {
  public abstract void parse(PsiBuilder builder, PsiBuilder.Marker tagStart, T parsing);
}
