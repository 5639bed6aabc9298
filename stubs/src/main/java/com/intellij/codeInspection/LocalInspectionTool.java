// Stand-in for the IDE host: an inspection run over each element of a file (or, in the old form, over the file).
package com.intellij.codeInspection;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

public abstract class LocalInspectionTool {
  /**
   * The short name here; the IDE reads the registered display name.
   */
  public String getDisplayName() {
    return getShortName();
  }

  public String getGroupDisplayName() {
    return "";
  }

  public String getShortName() {
    String name = getClass().getSimpleName();
    return name.endsWith("Inspection") ? name.substring(0, name.length() - "Inspection".length()) : name;
  }

  /**
   * True here; the IDE's default is false unless the tool is declared enabled.
   */
  public boolean isEnabledByDefault() {
    return true;
  }

  public ProblemDescriptor[] checkFile(PsiFile file, InspectionManager manager, boolean isOnTheFly) {
    return null;
  }

  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    return new PsiElementVisitor() {
      @Override
      public void visitFile(PsiFile file) {
        ProblemDescriptor[] problems = checkFile(file, holder.getManager(), isOnTheFly);
        if (problems != null) for (ProblemDescriptor problem : problems) holder.registerProblem(problem);
      }
    };
  }

  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly, LocalInspectionToolSession session) {
    return buildVisitor(holder, isOnTheFly);
  }

  public com.intellij.codeHighlighting.HighlightDisplayLevel getDefaultLevel() {
    return com.intellij.codeHighlighting.HighlightDisplayLevel.WARNING;
  }

  public void readSettings(org.jdom.Element node) throws com.intellij.openapi.util.InvalidDataException {
  }

  public void writeSettings(org.jdom.Element node) throws com.intellij.openapi.util.WriteExternalException {
  }

  public javax.swing.JComponent createOptionsPanel() {
    return null;
  }
}
