// Stand-in for the IDE host: work registered to run when a project opens.
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

public interface StartupActivity {
  void runActivity(Project project);

  interface DumbAware extends StartupActivity { }

  interface Background extends StartupActivity { }
}
