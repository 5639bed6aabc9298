/*
 * Turns on the inherited XML abbreviation-expansion generator for files whose language is Jinja2,
 * using a language check in isMyLanguage.
 */
package com.jetbrains.jinja2;

import com.intellij.codeInsight.template.zencoding.generators.XmlZenCodingGeneratorImpl;
import com.intellij.lang.Language;

public class Jinja2ZenCodingGenerator extends XmlZenCodingGeneratorImpl {
  @Override
  protected boolean isMyLanguage(Language language) {
    return language.is(Jinja2Language.INSTANCE);
  }
}
