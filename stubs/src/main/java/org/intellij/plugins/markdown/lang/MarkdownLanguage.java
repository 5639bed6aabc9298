// Stand-in for the IDE host's Markdown plug-in: the Markdown language.
package org.intellij.plugins.markdown.lang;

import com.intellij.lang.Language;

public class MarkdownLanguage extends Language {
  public static final MarkdownLanguage INSTANCE = new MarkdownLanguage();

  private MarkdownLanguage() {
    super("Markdown");
  }
}
