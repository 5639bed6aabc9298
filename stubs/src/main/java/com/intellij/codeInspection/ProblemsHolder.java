// Stand-in for the IDE host: collects the problems an inspection finds in a file.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
  private final InspectionManager myManager;
  private final PsiFile myFile;
  private final boolean myOnTheFly;
  private final List<ProblemDescriptor> myProblems = new ArrayList<>();

  public ProblemsHolder(InspectionManager manager, PsiFile file, boolean onTheFly) {
    myManager = manager;
    myFile = file;
    myOnTheFly = onTheFly;
  }

  public void registerProblem(PsiElement element, String description, LocalQuickFix... fixes) {
    registerProblem(element, description, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes);
  }

  public void registerProblem(PsiElement element, String description, ProblemHighlightType type, LocalQuickFix... fixes) {
    registerProblem(myManager.createProblemDescriptor(element, element, description, type, myOnTheFly, fixes));
  }

  public void registerProblem(PsiElement element, String description, ProblemHighlightType type, com.intellij.openapi.util.TextRange rangeInElement,
                              LocalQuickFix... fixes) {
    // The range is dropped and the whole element is marked, unlike the host, which marks just
    // rangeInElement; problems registered by reference lose their range this way too.
    registerProblem(element, description, type, fixes);
  }

  public com.intellij.openapi.project.Project getProject() {
    return myFile.getProject();
  }

  public void registerProblem(com.intellij.psi.PsiReference reference, String description, ProblemHighlightType type) {
    registerProblem(reference.getElement(), description, type, reference.getRangeInElement());
  }

  public void registerProblem(ProblemDescriptor problem) {
    myProblems.add(problem);
  }

  public ProblemDescriptor[] getResultsArray() {
    return getResults().toArray(ProblemDescriptor.EMPTY_ARRAY);
  }

  public List<ProblemDescriptor> getResults() {
    return myProblems;
  }

  public InspectionManager getManager() {
    return myManager;
  }

  public PsiFile getFile() {
    return myFile;
  }

  public boolean isOnTheFly() {
    return myOnTheFly;
  }
}
