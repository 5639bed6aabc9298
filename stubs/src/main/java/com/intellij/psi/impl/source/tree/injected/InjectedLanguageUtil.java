// Stand-in for the IDE host: the languages injected into hosts (none are injected here).
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;

import java.util.List;

public class InjectedLanguageUtil {
  public static List<Pair<PsiElement, TextRange>> getInjectedPsiFiles(PsiElement host) {
    return null;
  }

  public static void enumerate(PsiElement host, PsiLanguageInjectionHost.InjectedPsiVisitor visitor) {
  }

  /** The file that holds host of an injected element; with no injection here, the element's own file. */
  public static PsiFile getTopLevelFile(PsiElement element) {
    return element.getContainingFile();
  }

  public static Editor openEditorFor(PsiFile file, Project project) {
    return null;
  }
}
