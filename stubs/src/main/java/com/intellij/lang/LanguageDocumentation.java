// Stand-in for the IDE host: the documentation provider of each language
package com.intellij.lang;

public class LanguageDocumentation {
  public static final LanguageDocumentation INSTANCE = new LanguageDocumentation();
  public Object forLanguage(com.intellij.lang.Language language) { return null; }
}
