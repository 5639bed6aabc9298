package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

/**
 * Base of the JavaScript inspections: each gives a visitor for one inspection pass over a file.
 */
public abstract class JSInspection extends LocalInspectionTool {
  protected abstract PsiElementVisitor createVisitor(ProblemsHolder holder, LocalInspectionToolSession session);

  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    PsiFile file = holder.getFile();
    return createVisitor(holder, new LocalInspectionToolSession(file, 0, file == null ? 0 : file.getTextLength()));
  }

  public String getShortName() {
    return calcShortNameFromClass(getClass());
  }

  /** The class name without its "Inspection" ending: JSUnusedGlobalSymbolsInspection gives JSUnusedGlobalSymbols. */
  public static String calcShortNameFromClass(Class<? extends LocalInspectionTool> aClass) {
    String name = aClass.getSimpleName();
    return name.endsWith("Inspection") ? name.substring(0, name.length() - "Inspection".length()) : name;
  }
}
