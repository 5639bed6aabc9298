/*
 * Extends PythonTask for manage.py runs by adjusting the Python path and the process environment.
 * setupPythonPath checks whether manage.py lies inside the project SDK's area and passes that into
 * the base path setup, then appends the module's Django path. createCommandLine adds the settings
 * and manage module entries to the environment of the command line built by the base class.
 */
package com.jetbrains.django.manage;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.run.PythonTask;

import java.util.List;

/**
 * Runs manage.py tasks.
 */
public class DjangoManageTask extends PythonTask {

  public DjangoManageTask(Module module, String title) throws ExecutionException {
    super(module, title);
  }

  public DjangoManageTask(Module module, String title, Sdk pythonSdk) throws ExecutionException {
    super(module, title, pythonSdk);
  }

  @Override
  protected List<String> setupPythonPath() {
    final VirtualFile manageFile = DjangoUtil.getManageFile(myModule); // may be null
    boolean manage_py_in_sdk = false;
    final Sdk sdk = ProjectRootManager.getInstance(myModule.getProject()).getProjectSdk(); // may be null
    if (sdk != null) {
      final VirtualFile homeDir = sdk.getHomeDirectory();
      if (homeDir != null) {
        // True when manage.py has a relative path from the parent of the SDK home directory,
        // meaning it lies under that directory.
        manage_py_in_sdk = VirtualFileUtil.getRelativePath(homeDir.getParent(), manageFile) != null;
      }
    }
    // The base setup receives true when there is no manage.py or when it lies inside the SDK area.
    List<String> result = setupPythonPath(manageFile == null || manage_py_in_sdk);
    final String djangopath = DjangoUtil.getDjangoPath(myModule);
    if (djangopath != null) {
      // The Django path goes last, after the entries built by the base setup, and is added only
      // when one is found.
      result.add(djangopath);
    }
    return result;
  }

  @Override
  public GeneralCommandLine createCommandLine() {
    GeneralCommandLine cmd = super.createCommandLine();
    // Both calls write into the environment map of the command line built by super, so they must
    // run after it.
    DjangoUtil.addPyCharmSettingsModule(myModule, cmd.getEnvParams());
    DjangoUtil.addPyCharmManageModule(myModule, cmd.getEnvParams());
    return cmd;
  }
}
