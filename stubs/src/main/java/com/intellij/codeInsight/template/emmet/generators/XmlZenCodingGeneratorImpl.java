// Stand-in for the IDE host: Emmet (zen coding) expansion into XML/HTML, for the languages a generator takes.
package com.intellij.codeInsight.template.emmet.generators;

import com.intellij.lang.Language;

public class XmlZenCodingGeneratorImpl {
  protected boolean isMyLanguage(Language language) {
    return false;
  }
}
