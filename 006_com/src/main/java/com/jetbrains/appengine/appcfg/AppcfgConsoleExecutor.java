/*
 * Runs the appcfg.py script from the module's App Engine SDK folder under the module's Python
 * interpreter. execute puts the command name in front of a copy of the given parameters, wraps the
 * list in a PythonTask subclass and runs it against the optional console. The task builds its
 * command line when asked for it: interpreter path, script path, the project base directory as
 * working directory, then the arguments. An ExecutionException from creating or running the task
 * is logged and not thrown.
 */
package com.jetbrains.appengine.appcfg;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.commandInterface.command.CommandExecutor;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.run.PythonTask;
import com.jetbrains.python.sdk.PythonEnvUtil;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppcfgConsoleExecutor implements CommandExecutor {
  /**
   * Shared instance; the constructor is private, so this is the only one.
   */
  static final CommandExecutor INSTANCE = new AppcfgConsoleExecutor();
  private static final Logger LOG = Logger.getInstance(AppcfgConsoleExecutor.class);

  private AppcfgConsoleExecutor() {
  }

  @Override
  public void execute(@NotNull String commandName, @NotNull Module module, @NotNull List<String> parameters, @Nullable ConsoleView consoleView) {
    try {
      // Copies the list so the caller's list is left unchanged; command "update" with parameters
      // ["."] gives ["update", "."].
      List<String> list = new ArrayList<String>(parameters);
      list.add(0, commandName);
      AppCfgTask task = new AppCfgTask(module, "", list);
      task.run(consoleView);
    }
    catch (ExecutionException e) {
      // The caller gets no exception; the failure only reaches the log.
      LOG.error(e);
    }
  }

  private static class AppCfgTask extends PythonTask {
    private List<String> myParameters;

    public AppCfgTask(final Module module, String runTabTitle, List<String> parameters) throws ExecutionException {
      super(module, runTabTitle);
      myParameters = parameters;
    }

    @Override
    public GeneralCommandLine createCommandLine() {
      // Without a Python SDK, an App Engine facet configuration or an SDK home path, a bare
      // command line with no executable set is returned.
      Sdk sdk = PythonSdkType.findPythonSdk(myModule);
      GeneralCommandLine cmd = new GeneralCommandLine();
      final AppEngineFacetConfiguration config = AppEngineFacet.getConfig(myModule);
      if (config != null && sdk != null) {
        String path = sdk.getHomePath();
        if (path == null) return cmd;
        cmd.setExePath(path);
        final String appEngineSdkPath = config.getSdkFolder();
        String executable = VirtualFileUtil.buildSystemIndependentPath(appEngineSdkPath, "appcfg.py");
        // The script path is the interpreter's first argument, so the user's arguments added below
        // go to appcfg.py.
        cmd.addParameter(executable);

        cmd.withWorkDirectory(myModule.getProject().getBasePath());

        cmd.addParameters(myParameters);
        PythonEnvUtil.resetHomePathChanges(path, cmd.getEnvironment());
        return cmd;
      }

      return cmd;
    }
  }
}
