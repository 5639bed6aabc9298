// Stand-in for the IDE host: a local inspection as the profile holds it.
package com.intellij.codeInspection.ex;

import com.intellij.codeInspection.LocalInspectionTool;

public class LocalInspectionToolWrapper {
  private final LocalInspectionTool myTool;

  public LocalInspectionToolWrapper(LocalInspectionTool tool) {
    myTool = tool;
  }

  public LocalInspectionTool getTool() {
    return myTool;
  }

  /** The short name it is registered under (the tool's own where it was not registered). */
  public String getShortName() {
    return myShortName != null ? myShortName : myTool.getShortName();
  }

  private String myShortName;

  /** The registered local inspection of that short name (the element is unused here); null when none is registered. */
  public static LocalInspectionToolWrapper findTool2RunInBatch(com.intellij.openapi.project.Project project,
                                                               com.intellij.psi.PsiElement element, String name) {
    for (com.intellij.idea.Registry.Entry entry : com.intellij.idea.Registry.entries("com.intellij.localInspection")) {
      if (name.equals(entry.attributes.get("shortName")) && entry.instance instanceof LocalInspectionTool tool) {
        LocalInspectionToolWrapper wrapper = new LocalInspectionToolWrapper(tool);
        wrapper.myShortName = name;
        return wrapper;
      }
    }
    return null;
  }
}
