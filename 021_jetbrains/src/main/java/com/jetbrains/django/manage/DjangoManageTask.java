/*
 * Runs a manage.py command through the Python task machinery, adjusting the interpreter's module
 * path and process environment for Django.
 */
package com.jetbrains.django.manage;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.django.console.DjangoConsoleOptions;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.console.PyConsoleOptions;
import com.jetbrains.python.run.PythonTask;

import java.util.List;

public class DjangoManageTask extends PythonTask {

  public DjangoManageTask(Module module, final String name) throws ExecutionException {
    super(module, name);
  }

  public DjangoManageTask(final Module module, String name, final Sdk sdk) throws ExecutionException {
    super(module, name, sdk);
  }

  @Override
  protected List<String> setupPythonPath() {
    // Whether content roots and source roots are put on the Python path follows the project's
    // Django console settings.
    DjangoConsoleOptions options = DjangoConsoleOptions.getInstance(myModule.getProject());
    PyConsoleOptions.PyConsoleSettings settings = options.getState();
    return setupPythonPath(settings.addContentRoots(), settings.addSourceRoots());
  }

  @Override
  public GeneralCommandLine createCommandLine() {
    final GeneralCommandLine cmdline = super.createCommandLine();

    // The Django settings-module and manage-module entries are written into the command line's
    // environment inside a read action, so the project model can be read from whichever thread
    // builds the command line.
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      @Override
      public void run() {
        DjangoUtil.addPyCharmSettingsModule(myModule, cmdline.getEnvironment());
        DjangoUtil.addPyCharmManageModule(myModule, cmdline.getEnvironment());
      }
    });
    return cmdline;
  }
}
