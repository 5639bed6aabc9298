// Stand-in for the IDE host: the users of a project's remote-collaboration session. No session runs here: no actions are allowed.
package com.jetbrains.rd.platform.codeWithMe.users;

import com.intellij.openapi.project.Project;

public class UserManager {
  public static UserManager getInstance(Project project) {
    return project.getService(UserManager.class);
  }

  public boolean getCwmActionsAllowed() {
    return false;
  }
}
