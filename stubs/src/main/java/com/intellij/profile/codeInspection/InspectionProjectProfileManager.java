// Stand-in for the IDE host: the project's inspection profile.
package com.intellij.profile.codeInspection;

import com.intellij.codeInspection.InspectionProfile;
import com.intellij.openapi.project.Project;

public class InspectionProjectProfileManager {
  private static final InspectionProjectProfileManager INSTANCE = new InspectionProjectProfileManager();
  private final InspectionProfile myProfile = new InspectionProfile();

  /**
   * Unlike the host, every project here shares one profile.
   */
  public static InspectionProjectProfileManager getInstance(Project project) {
    return INSTANCE;
  }

  public InspectionProfile getInspectionProfile() {
    return myProfile;
  }
}
