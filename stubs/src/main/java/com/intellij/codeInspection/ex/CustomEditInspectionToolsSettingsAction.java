// Stand-in for the IDE host: the "edit inspection settings" action.
package com.intellij.codeInspection.ex;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.psi.PsiFile;

public class CustomEditInspectionToolsSettingsAction implements IntentionAction {
  private final HighlightDisplayKey myKey;
  private final Computable<String> myText;

  public CustomEditInspectionToolsSettingsAction(HighlightDisplayKey key, Computable<String> text) {
    myKey = key;
    myText = text;
  }

  @Override public String getText() { return myText.compute(); }
  @Override public String getFamilyName() { return getText(); }
  @Override public boolean isAvailable(Project project, Editor editor, PsiFile file) { return true; }
  /**
   * Does nothing here, unlike the host, which opens the settings of that inspection.
   */
  @Override public void invoke(Project project, Editor editor, PsiFile file) { }
  @Override public boolean startInWriteAction() { return false; }
}
