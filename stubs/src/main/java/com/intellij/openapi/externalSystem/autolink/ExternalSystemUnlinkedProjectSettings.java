// Stand-in for the IDE host: whether build-system projects found in a project are linked on their own (nothing links here).
package com.intellij.openapi.externalSystem.autolink;

import com.intellij.openapi.project.Project;

public class ExternalSystemUnlinkedProjectSettings {
  private boolean myEnabledAutoLink;

  public static ExternalSystemUnlinkedProjectSettings getInstance(Project project) {
    return project.getService(ExternalSystemUnlinkedProjectSettings.class);
  }

  public boolean getEnabledAutoLink() { return myEnabledAutoLink; }

  public void setEnabledAutoLink(boolean enabled) { myEnabledAutoLink = enabled; }
}
