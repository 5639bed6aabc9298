// Stand-in for the IDE host: counts changes of the PSI.
package com.intellij.psi.util;

import com.intellij.openapi.util.ModificationTracker;

public interface PsiModificationTracker extends ModificationTracker {
  com.intellij.openapi.util.Key<?> MODIFICATION_COUNT = com.intellij.openapi.util.Key.create("MODIFICATION_COUNT");
  com.intellij.openapi.util.Key<?> OUT_OF_CODE_BLOCK_MODIFICATION_COUNT = com.intellij.openapi.util.Key.create("OUT_OF_CODE_BLOCK_MODIFICATION_COUNT");

  static PsiModificationTracker getInstance(com.intellij.openapi.project.Project project) {
    return com.intellij.psi.PsiManager.getInstance(project).getModificationTracker();
  }

  /** The changes of the PSI of that language. */
  default ModificationTracker forLanguage(com.intellij.lang.Language language) {
    return this;
  }

  /** The changes of the PSI of the languages the condition accepts. */
  default ModificationTracker forLanguages(com.intellij.openapi.util.Condition<? super com.intellij.lang.Language> condition) {
    return this;
  }
}
