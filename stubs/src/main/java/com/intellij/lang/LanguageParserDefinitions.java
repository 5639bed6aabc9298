// Stand-in for the IDE host: the parser definition of each language (com.intellij.lang.parserDefinition).
package com.intellij.lang;

import com.intellij.idea.Registry;

public final class LanguageParserDefinitions {
  public static final LanguageParserDefinitions INSTANCE = new LanguageParserDefinitions();

  public ParserDefinition forLanguage(Language language) {
    for (Registry.Entry entry : Registry.entries("com.intellij.lang.parserDefinition")) {
      if (language.getID().equals(entry.attributes.get("language")) && entry.instance instanceof ParserDefinition) {
        return (ParserDefinition)entry.instance;
      }
    }
    // the parser of the host's own Markdown plug-in
    if (language == org.intellij.plugins.markdown.lang.MarkdownLanguage.INSTANCE) return org.intellij.plugins.markdown.lang.parser.MarkdownParserDefinition.INSTANCE;
    return null;
  }
}
