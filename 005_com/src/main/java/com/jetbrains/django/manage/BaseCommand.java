/*
 * Describes one manage.py command as a choose-by-name item and runs it for a module. execute
 * gathers arguments, chooses a working directory and starts a DjangoManageTask with the runner
 * script, the command name and the arguments. Subclasses change this through askForParameters,
 * getAdditionalParameters, getRunnerScript and getAfterTask. The default after-task refreshes the
 * local file system.
 */
package com.jetbrains.django.manage;

import com.google.common.collect.ImmutableList;
import com.intellij.execution.ExecutionException;
import com.intellij.ide.util.gotoByName.ChooseByNameItem;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PythonHelpersLocator;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseCommand implements ChooseByNameItem {

  private final String command;
  /**
   * The options text given at construction; it serves as the fallback description and is shown in
   * the parameter prompt.
   */
  private final String help;

  public BaseCommand(String command) {
    this(command, "");
  }

  public BaseCommand(String command, String options) {
    this.command = command;
    this.help = options;
  }

  public String getCommand() {
    return command;
  }

  public String getHelp() {
    return help;
  }

  public String getDescriptionKey() {
    // For command "migrate" the key is "manage.task.desc.migrate".
    return "manage.task.desc." + command;
  }

  @Override
  public String getName() {
    return command;
  }

  @Override
  public String getDescription() {
    // per-command default message
    final String no_desc = "(no description)";
    // When the bundle has no message for the key, the default comes back unchanged; in that case
    // non-empty help text is returned instead, otherwise "(no description)".
    final String desc = DjangoBundle.messageOrDefault(getDescriptionKey(), no_desc);
    if (no_desc.equals(desc) && getHelp().length() != 0) {
      return getHelp();
    }
    return desc;
  }

  public void execute(@NotNull Module module, @Nullable List<String> arguments, boolean askForParameters) {
    try {
      // Arguments passed by the caller are used as given; only null triggers gathering. Any
      // exception while gathering shows an error dialog and stops. A null result, such as a
      // cancelled input dialog, stops without a message.
      if (arguments == null) {
        try {
          if (askForParameters) {
            arguments = askForParameters(module);
          }
          else {
            arguments = getAdditionalParameters(module);
          }
        }
        catch (Exception e) {
          Messages.showErrorDialog(e.getMessage(), "Run manage.py");
          return;
        }
        if (arguments == null) return;
      }
      VirtualFile manage = DjangoUtil.getManageFile(module);
      String workingDir = null;
      // The working directory is the folder holding manage.py when one is found, otherwise the
      // project root.
      if (manage != null) {
        workingDir = manage.getParent().getPath();
      }
      if (workingDir == null) {
        workingDir = DjangoUtil.getProjectRoot(module);
      }
      DjangoManageTask task = new DjangoManageTask(module, DjangoBundle.message("manage.run.tab.name"));
      task.setWorkingDirectory(workingDir);
      task.setRunnerScript(getRunnerScript());
      ImmutableList.Builder<String> param = new ImmutableList.Builder<String>().add(command).addAll(arguments);
      // Any runner other than a plain "manage.py" also receives the working directory as its last
      // parameter. With the default helper script the parameters are [command, args...,
      // workingDir].
      if (!"manage.py".equals(getRunnerScript())) {
        param.add(workingDir);
      }
      task.setParameters(param.build());
      task.setHelpId("reference.manage.py");
      task.setAfterCompletion(getAfterTask(module));
      task.run();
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
        // refresh(true) runs asynchronously, so files the command created or changed appear
        // without blocking.
        LocalFileSystem.getInstance().refresh(true);
      }
    };
  }

  @Nullable
  protected List<String> askForParameters(Module module) {
    String parameters = Messages.showInputDialog(module.getProject(), "Please specify parameters: " + getHelp(),
      "manage.py " + getCommand(), Messages.getQuestionIcon());
    // Cancelling gives null, which makes execute stop. Otherwise the input is split on single
    // spaces, so "--noinput app" becomes ["--noinput", "app"].
    return parameters == null ? null : StringUtil.split(parameters, " ");
  }

  @Nullable
  protected List<String> getAdditionalParameters(Module module) {
    // An empty list means the command runs with no extra arguments and without any prompt.
    return Collections.emptyList();
  }

  protected String getRunnerScript() {
    return PythonHelpersLocator.getHelperPath("pycharm/django_manage.py");
  }
}
