// Stand-in for the IDE host: the languages that UAST converts (no UAST language plug-in here).
package com.intellij.uast;

import com.intellij.lang.Language;

import java.util.Set;

public class UastMetaLanguage {
  public static Set<Language> getRegisteredLanguages() {
    return Set.of();
  }
}
