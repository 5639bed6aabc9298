package com.jetbrains.django.lang.template.inspection;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;

import org.jetbrains.annotations.NotNull;

/**
 * A Django template inspection: the visitor it creates is led over every element of the file, and the problems that the
 * visitor collects are the file's problems.
 */
public abstract class DjangoLocalInspectionTool extends LocalInspectionTool {
  @Override
  public String getGroupDisplayName() {
    return "Django";
  }

  protected abstract PsiElementVisitor createInspectionVisitor(InspectionManager manager);

  @Override
  public ProblemDescriptor[] checkFile(@NotNull PsiFile file, @NotNull InspectionManager manager, boolean isOnTheFly) {
    final PsiElementVisitor visitor = createInspectionVisitor(manager);
    file.accept(new PsiRecursiveElementVisitor() {
      @Override
      public void visitElement(PsiElement element) {
        element.accept(visitor);
        super.visitElement(element);
      }
    });
    return visitor instanceof DjangoInspectionVisitorAdapter
           ? ((DjangoInspectionVisitorAdapter)visitor).getProblems().toArray(ProblemDescriptor.EMPTY_ARRAY)
           : null;
  }
}
