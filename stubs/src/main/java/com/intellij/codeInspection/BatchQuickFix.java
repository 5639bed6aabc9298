// Stand-in for the IDE host: a fix applied to several problems at once.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.List;

public interface BatchQuickFix {
  void applyFix(Project project, CommonProblemDescriptor[] descriptors, List<PsiElement> psiElementsToIgnore, Runnable refreshViews);
}
