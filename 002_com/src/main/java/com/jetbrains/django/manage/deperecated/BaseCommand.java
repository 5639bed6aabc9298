/*
 * Base for one manage.py command that can be listed in a choose-by-name popup and run for a
 * module. execute uses the given arguments or gets them from askForParameters or
 * getAdditionalParameters. It then builds a DjangoManageTask in the project root with the runner
 * script and runs it with the Django facet's environment variables. Subclasses override the
 * parameter hook, getRunnerScript or getAfterTask, and a null from either parameter hook means the
 * user cancelled.
 */
package com.jetbrains.django.manage.deperecated;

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
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.manage.DjangoManageTask;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PythonHelpersLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BaseCommand implements ChooseByNameItem {
  private final String myCommand;
  private final String myHelp;

  public BaseCommand(final String command) {
    this(command, "");
  }

  public BaseCommand(final String command, final String help) {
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
    return "manage.task.desc." + myCommand;
  }

  public String getName() {
    return myCommand;
  }

  /**
   * Prefers a bundle description keyed by the command name. Only when the bundle has none and the
   * help text is non-empty does the help replace the placeholder.
   */
  public String getDescription() {
    String defVal = "(no description)";
    final String description = DjangoBundle.messageOrDefault(getDescriptionKey(), defVal);
    if (defVal.equals(description) && getHelp().length() != 0) {
      return getHelp();
    } else {
      return description;
    }
  }

  /**
   * A non-null parameters list is used as is, and the hooks are called only when it is null. Any
   * exception from them, such as AppCommand finding no apps, is shown as an error and stops the
   * run.
   */
  public void execute(@NotNull final Module module, @Nullable final List<String> parameters, final boolean forceAskForParameters) {
    try {
      List<String> parameters1 = parameters;
      if (parameters1 == null) {
        try {
          if (forceAskForParameters) {
            parameters1 = askForParameters(module);
          }
          else {
            parameters1 = getAdditionalParameters(module);
          }
        }
        catch (Exception e) {
          Messages.showErrorDialog(e.getMessage(), "Run manage.py");
          return;
        }
        if (parameters1 == null) return; //cancel
      }

      final VirtualFile manageFile = DjangoUtil.getManageFile(module);
      String projectRoot = DjangoUtil.getProjectRoot(module);
      // Falls back to the folder holding manage.py when the module has no project root. With
      // neither, the working directory stays null.
      if (projectRoot == null && manageFile != null)
        projectRoot = manageFile.getParent().getPath();

      DjangoManageTask task = new DjangoManageTask(module, DjangoBundle.message("manage.run.tab.name"));
      task.setWorkingDirectory(projectRoot);
      task.setRunnerScript(getRunnerScript());

      final ImmutableList.Builder<String> parametersString = new ImmutableList.Builder<String>().add(myCommand).addAll(parameters1);
      // Only the helper script receives the project root as a trailing argument; a task that runs
      // manage.py directly, as CreateTask does, gets just the command and its parameters. For
      // example, command shell with no parameters runs the helper with [shell, root].
      if (!"manage.py".equals(getRunnerScript())) {
        if (!SystemInfo.isWindows) {
          // Outside Windows, the characters in this set, such as spaces and quotes, are escaped in
          // the root before it is passed on.
          NotNullFunction<String, String> escaperFunction = StringUtil.escaper(false, "|>$\"'& ");
          projectRoot = escaperFunction.fun(projectRoot);
        }
        parametersString.add(projectRoot);
      }
      task.setParameters(parametersString.build());
      task.setHelpId("reference.manage.py");
      task.setAfterCompletion(getAfterTask(module));

      // Without a Django facet, the task runs with null environment variables.
      Map<String, String> envs = null;
      DjangoFacet djangoFacet = DjangoFacet.getInstance(module);
      if (djangoFacet != null) {
        envs = ((DjangoFacetConfiguration) djangoFacet.getConfiguration()).getEnvVariables();
      }
      task.run(envs, null);
    }
    catch (ExecutionException e) {
      Messages.showErrorDialog(DjangoBundle.message("manage.run.error") + e.getMessage(), DjangoBundle.message("django"));
    }
  }

  @Nullable
  protected Runnable getAfterTask(final Module module) {
    // After the task finishes, refreshes the local file system asynchronously so that files the
    // command wrote show up.
    return new Runnable() {
      public void run() {
        LocalFileSystem.getInstance().refresh(true);
      }
    };
  }

  @Nullable
  protected List<String> askForParameters(final Module module) {
    final String parameters =
      Messages.showInputDialog(module.getProject(), "Please specify parameters: " + getHelp(),
                               "manage.py " + getCommand(), Messages.getQuestionIcon());
    // The input is split on spaces, so an argument containing spaces becomes several parameters. A
    // cancelled dialog returns null.
    return parameters == null ? null : StringUtil.split(parameters, " ");
  }

  @Nullable
  protected List<String> getAdditionalParameters(final Module module) {
    return Collections.emptyList();
  }

  protected String getRunnerScript() {
    return PythonHelpersLocator.getHelperPath("pycharm/django_manage.py");
  }

  public String toString() {
    return "Command: " + myCommand;
  }

  @NotNull
  protected static List<String> joinParams(@NotNull List<String>... paramsList) {
    List<String> result = new ArrayList<String>();
    for (List<String> params : paramsList) {
      if (params != null) {
        result.addAll(params);
      }
    }
    return result;
  }
}
