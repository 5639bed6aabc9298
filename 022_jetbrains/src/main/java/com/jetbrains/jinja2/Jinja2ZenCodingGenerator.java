/*
 * Turns on Emmet abbreviation expansion in Jinja2 files by reusing the XML generator.
 */
package com.jetbrains.jinja2;

import com.intellij.codeInsight.template.emmet.generators.XmlZenCodingGeneratorImpl;
import com.intellij.lang.Language;
import com.intellij.openapi.options.UnnamedConfigurable;

import org.jetbrains.annotations.Nullable;

public class Jinja2ZenCodingGenerator extends XmlZenCodingGeneratorImpl {

  @Override
  protected boolean isMyLanguage(Language language) {
    // Claims only the Jinja2 language, so other template languages keep their own generators.
    return language.is(Jinja2Language.INSTANCE);
  }

  @Nullable
  public UnnamedConfigurable createConfigurable() {
    return null;
  }
}
