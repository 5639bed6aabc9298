// Stand-in for the IDE host: the base of the actions that create files from templates (no live templates here).
package com.intellij.ide.fileTemplates.actions;

import com.intellij.psi.PsiFile;

import java.util.Map;

public class CreateFromTemplateActionBase {
  public static void startLiveTemplate(PsiFile file, Map<String, String> defaultValues) {
  }
}
