// Stand-in for the IDE host (the Python plug-in): the older package manager and its installing front end (installs nothing here).
package com.jetbrains.python.packaging;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.List;

public class PyPackageManagerImpl {
  public static class UI {
    public interface Listener {
      void started();

      void finished(List<ExecutionException> exceptions);
    }

    public UI(Project project, Sdk sdk, Listener listener) {
    }

    public void install(List<PyRequirement> requirements, List<String> extraArgs) {
    }
  }
}
