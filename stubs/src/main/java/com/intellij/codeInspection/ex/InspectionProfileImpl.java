// Stand-in for the IDE host: an inspection profile (its tools and which of them are on).
package com.intellij.codeInspection.ex;

import com.intellij.openapi.project.Project;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Ignores baseProfile, unlike the host, where a profile falls back on its base.
 */
public class InspectionProfileImpl {
  private final String myName;
  private final InspectionToolsSupplier myToolsSupplier;
  private final Set<String> myEnabledTools = new LinkedHashSet<>();

  public InspectionProfileImpl(String name, InspectionToolsSupplier toolsSupplier, Object baseProfile) {
    myName = name;
    myToolsSupplier = toolsSupplier;
  }

  public String getName() {
    return myName;
  }

  public InspectionToolsSupplier getToolsSupplier() {
    return myToolsSupplier;
  }

  public void enableTool(String shortName, Project project) {
    myEnabledTools.add(shortName);
  }

  public boolean isToolEnabled(String shortName) {
    return myEnabledTools.contains(shortName);
  }
}
