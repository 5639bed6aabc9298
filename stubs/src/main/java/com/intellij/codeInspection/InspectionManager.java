// Stand-in for the IDE host: makes problem descriptors.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class InspectionManager {
  private final Project myProject;

  public InspectionManager(Project project) {
    myProject = project;
  }

  public static InspectionManager getInstance(Project project) {
    return project.getService(InspectionManager.class);
  }

  public Project getProject() {
    return myProject;
  }

  /**
   * onTheFly is dropped here; the IDE keeps it in the descriptor.
   */
  public ProblemDescriptor createProblemDescriptor(PsiElement start, PsiElement end, String description, ProblemHighlightType type,
                                                   boolean onTheFly, LocalQuickFix... fixes) {
    return new ProblemDescriptorBase(start, end, description, type, fixes);
  }

  public ProblemDescriptor createProblemDescriptor(PsiElement element, String description, boolean onTheFly, LocalQuickFix[] fixes,
                                                   ProblemHighlightType type) {
    return new ProblemDescriptorBase(element, element, description, type, fixes);
  }
}
