// Stand-in for the IDE host: sets the highlighting level of a file's root (no highlighting pass runs here to restart).
package com.intellij.codeInsight.daemon.impl.analysis;

import com.intellij.psi.PsiElement;

public final class HighlightLevelUtil {
  public static void forceRootHighlighting(PsiElement root, FileHighlightingSetting level) {
    HighlightingSettingsPerFile.getInstance(root.getProject()).setHighlightingSettingForRoot(root, level);
  }
}
