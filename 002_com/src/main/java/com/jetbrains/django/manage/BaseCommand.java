/*
 * A manage.py command that can be listed in a choose-by-name popup and then run. execute gets
 * parameters (given by the caller, typed into a dialog, or from getAdditionalParameters), builds a
 * DjangoManageTask with working directory, runner script and argument list, and runs it with the
 * Django console environment variables. Subclasses change how parameters are gathered, which
 * script runs and what happens after completion. A null parameter list at any point means the user
 * cancelled and nothing runs.
 */
package com.jetbrains.django.manage;

import com.google.common.collect.ImmutableList;
import com.intellij.execution.ExecutionException;
import com.intellij.ide.util.gotoByName.ChooseByNameItem;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.NotNullFunction;
import com.jetbrains.django.console.DjangoConsoleOptions;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.console.PyConsoleOptions;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseCommand implements ChooseByNameItem {

  private final String myCommand;
  private final String myHelp;

  public BaseCommand(String command) {
    this(command, "");
  }

  public BaseCommand(String command, String help) {
    myCommand = command;
    myHelp = help;
  }

  public String getCommand() {
    return myCommand;
  }

  public String getHelp() {
    return myHelp;
  }

  public String getDescriptionKey() {
    // For the command migrate the key is manage.task.desc.migrate.
    return "manage.task.desc." + myCommand;
  }

  @Override
  public String getName() {
    return myCommand;
  }

  @Override
  public String getDescription() {
    String defVal = "(no description)";
    String description = DjangoBundle.messageOrDefault(getDescriptionKey(), defVal);
    // Bundle text is preferred; the help string is used only when the bundle has no entry and help
    // is non-empty, otherwise the placeholder is shown.
    if (defVal.equals(description) && getHelp().length() != 0) {
      return getHelp();
    }
    return description;
  }

  public void execute(@NotNull Module module, @Nullable List<String> parameters, boolean forceAskForParameters) {
    try {

      // Parameters are gathered only when the caller passes null; a caller-supplied list, even an
      // empty one, is used as is.
      if (parameters == null) {
        try {
          if (forceAskForParameters) {
            parameters = askForParameters(module);
          }
          else {
            parameters = getAdditionalParameters(module);
          }
        }
        catch (Exception e) {
          Messages.showErrorDialog(e.getMessage(), "Run manage.py");
          return;
        }

        if (parameters == null) {
          return;
        }
      }

      VirtualFile manageFile = DjangoUtil.getManageFile(module);
      // The configured project root is preferred here, with the manage.py directory only as
      // fallback.
      String projectRoot = DjangoUtil.getProjectRoot(module);
      if (projectRoot == null && manageFile!= null) {
        projectRoot = manageFile.getParent().getPath();
      }
      DjangoManageTask task = new DjangoManageTask(module, DjangoBundle.message("manage.run.tab.name"));

      task.setWorkingDirectory(projectRoot);
      task.setRunnerScript(getRunnerScript());
      // Arguments are the command name followed by the gathered parameters.
      ImmutableList.Builder<String> parametersString = new ImmutableList.Builder<String>().add(myCommand).addAll(parameters);
      // The default helper runner script also needs the project root as its last argument; on
      // non-Windows systems the characters |>$"'& and space in it are escaped first.
      if (!"manage.py".equals(getRunnerScript())) {
        if (!SystemInfo.isWindows) {
          NotNullFunction<String, String> escaperFunction = StringUtil.escaper(false, "|>$\"\'& ");
          projectRoot = escaperFunction.fun(projectRoot);
        }
        parametersString.add(projectRoot);
      }
      task.setParameters(parametersString.build());
      task.setHelpId("reference.manage.py");
      // By default the task refreshes the local file system when it finishes.
      task.setAfterCompletion(getAfterTask(module));
      Map<String, String> envs = null;
      // Environment variables come from the Django console settings; they stay null when those
      // settings have no state.
      final PyConsoleOptions.PyConsoleSettings state = DjangoConsoleOptions.getInstance(module.getProject()).getState();
      if (state != null) {
        envs = state.getEnvs();
      }
      task.run(envs);
    }
    catch (ExecutionException e) {
      Messages.showErrorDialog(DjangoBundle.message("manage.run.error" + e.getMessage()), DjangoBundle.message("django"));
    }
  }

  @Nullable
  protected Runnable getAfterTask(Module module) {
    return new Runnable() {
      @Override
      public void run() {
        // Asynchronous refresh so files the command wrote become visible in the IDE.
        LocalFileSystem.getInstance().refresh(true);
      }
    };
  }

  @Nullable
  protected List<String> askForParameters(Module module) {
    String parameters =
      Messages.showInputDialog(module.getProject(), "Please specify parameters: " + getHelp(), "manage.py " + getCommand(), Messages.getQuestionIcon());
    // Input is split on single spaces with no quote handling; a cancelled dialog returns null.
    return parameters == null ? null : StringUtil.split(parameters, " ");
  }

  @Nullable
  protected List<String> getAdditionalParameters(Module module) {
    // Base commands take no extra parameters.
    return Collections.emptyList();
  }

  protected String getRunnerScript() {
    // Default runner is the pycharm helper script, which triggers the project-root argument in
    // execute.
    return PythonHelpersLocator.getHelperPath("pycharm/django_manage.py");
  }
}
