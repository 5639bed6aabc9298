// Stand-in for the IDE host: the inspections in force and their levels (each registered inspection, enabled at its default level).
package com.intellij.codeInspection;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.ex.LocalInspectionToolWrapper;
import com.intellij.idea.Registry;
import com.intellij.psi.PsiElement;

public class InspectionProfile {
  public Object getInspectionTool(String shortName, PsiElement element) {
    for (Registry.Entry entry : Registry.entries("com.intellij.localInspection")) {
      if (entry.instance instanceof LocalInspectionTool tool && shortName.equals(tool.getShortName())) return new LocalInspectionToolWrapper(tool);
    }
    return null;
  }

  public boolean isToolEnabled(HighlightDisplayKey key, PsiElement element) {
    // Registered means enabled here, ignoring isEnabledByDefault and user settings, unlike the
    // IDE's profile.
    return key != null && getInspectionTool(key.toString(), element) != null;
  }

  public HighlightDisplayLevel getErrorLevel(HighlightDisplayKey key, PsiElement element) {
    Object wrapper = getInspectionTool(key.toString(), element);
    return wrapper == null ? HighlightDisplayLevel.WARNING : ((LocalInspectionToolWrapper)wrapper).getTool().getDefaultLevel();
  }
}
