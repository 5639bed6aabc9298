// Stand-in for the IDE host: the Inspect Code action (no batch inspection run here: analyze does nothing).
package com.intellij.codeInspection.actions;

import com.intellij.analysis.AnalysisScope;
import com.intellij.codeInspection.ex.InspectionProfileImpl;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

public class CodeInspectionAction extends AnAction {
  protected InspectionProfileImpl myExternalProfile;

  public CodeInspectionAction(String title, String analysisNoun) {
    super(title);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }

  protected void analyze(Project project, AnalysisScope scope) {
  }
}
