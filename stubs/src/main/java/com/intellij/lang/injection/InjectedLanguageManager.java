// Stand-in for the IDE host: which files are fragments injected into a host element (none are injected here).
package com.intellij.lang.injection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public class InjectedLanguageManager {
  private static final InjectedLanguageManager ourInstance = new InjectedLanguageManager();

  public static InjectedLanguageManager getInstance(Project project) {
    return ourInstance;
  }

  public boolean isInjectedFragment(PsiFile file) {
    return false;
  }
}
