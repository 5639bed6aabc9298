/*
 * Represents one manage.py command as a named, searchable item and runs it in the IDE. execute
 * settles the argument list: it is either given by the caller, asked for in a dialog, or taken
 * from getAdditionalParameters. It then works out the project root and hands a DjangoManageTask
 * the command name and those arguments. The project root is appended as a further argument unless
 * the runner is plain manage.py. Subclasses change behaviour by overriding askForParameters,
 * getAdditionalParameters, getRunnerScript and getAfterTask, while the command name and help text
 * are fixed at construction.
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
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.facet.DjangoFacetConfiguration;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PythonHelpersLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for Django's manage.py commands
 */

public class BaseCommand implements ChooseByNameItem {
  private final String command;
  private final String help;

  public BaseCommand(final String command) {
    this(command, "");
  }

  public BaseCommand(final String command, final String help) {
    this.command = command;
    this.help = help;
  }

  public String getCommand() {
    return command;
  }

  public String getHelp() {
    return help;
  }

  /**
   * Bundle key for the description; for example, command "flush" gives "manage.task.desc.flush".
   */
  public String getDescriptionKey() {
    return "manage.task.desc." + command;
  }

  @Override
  public String getName() {
    return command;
  }

  @Override
  public String getDescription() {
    // The placeholder doubles as the default, so an equal result means the bundle has no entry.
    // Only then is non-empty help text preferred; with empty help the placeholder itself is
    // returned.
    String desc = "(no description)";
    String ret = DjangoBundle.messageOrDefault(getDescriptionKey(), desc);
    if (desc.equals(ret) && getHelp().length() != 0) {
      return getHelp();
    }
    return ret;
  }

  /**
   * Combines the given lists into a new one, in order.
   * @param paramsList array of lists to be joined. Null elements are allowed, but not null array
   * @return newly constructed list
   */
  @NotNull
  protected static List<String> joinParams(@NotNull List<String>... paramsList) {
    final List<String> params = new ArrayList<>();
    for (List<String> currentParams : paramsList) {
      if (currentParams != null) {
        params.addAll(currentParams);
      }
    }
    return params;
  }


  /**
   * Parameters passed in by the caller take precedence; otherwise askForParams chooses between the
   * dialog and getAdditionalParameters. A null list from either means the user backed out, and the
   * method returns without running anything.
   */
  public void execute(@NotNull final Module module, @Nullable final List<String> initialParameters, final boolean askForParams) {
    try {
      final List<String> parameters;

      if (initialParameters != null) {
        parameters = initialParameters;
      }
      else {
        try {
          if (askForParams) {
            parameters = askForParameters(module);
          }
          else {
            parameters = getAdditionalParameters(module);
          }
        }
        catch (Exception e) {
          // Failures while gathering parameters are shown to the user and end the run instead of
          // propagating.
          Messages.showErrorDialog(e.getMessage(), "Run manage.py");
          return;
        }

        if (parameters == null) return;
      }

      final VirtualFile manageFile = DjangoUtil.getManageFile(module);
      String projectRoot = DjangoUtil.getProjectRoot(module);

      // Without a configured root, the folder holding manage.py is used; if neither is found, the
      // working directory stays null.
      if (projectRoot == null) {
        if (manageFile != null) projectRoot = manageFile.getParent().getPath();
      }

      final DjangoManageTask task = new DjangoManageTask(module, DjangoBundle.message("manage.run.tab.name"));

      task.setWorkingDirectory(projectRoot);
      task.setRunnerScript(getRunnerScript());
      final ImmutableList.Builder<String> parametersBuilder =
        new ImmutableList.Builder<String>()
          .add(command)
          .addAll(parameters);

      // With the default helper runner, the project root goes after the command's own arguments,
      // e.g. ["flush", "--noinput", "/work/site"]. Outside Windows, characters from the listed set
      // in the root are escaped first.
      if (!"manage.py".equals(getRunnerScript())) {
        final String preparedRoot;
        if (SystemInfo.isWindows) {
          preparedRoot = projectRoot;
        } else {
          preparedRoot = StringUtil.escaper(false, "|>$\"'& ").fun(projectRoot);
        }
        parametersBuilder.add(preparedRoot);
      }
      
      task.setParameters(parametersBuilder.build());
      task.setHelpId("reference.manage.py");
      task.setAfterCompletion(getAfterTask(module));
      // Environment variables come from the module's Django facet when it has one; otherwise null
      // is passed to run.
      Map<String, String> envs = null;
      final DjangoFacet facet = DjangoFacet.getInstance(module);
      if (facet != null) {
        envs = ((DjangoFacetConfiguration)facet.getConfiguration()).getEnvVariables();
      }
      task.run(envs);
    }
    catch (ExecutionException e) {
      Messages.showErrorDialog(DjangoBundle.message("manage.run.error", e.getMessage()), DjangoBundle.message("django"));
    }
  }

  @Nullable
  protected Runnable getAfterTask(final Module module) {
    // Refreshes the local file system asynchronously once the command finishes, so files it
    // created or changed become visible.
    return new Runnable() {
      public void run() {
        LocalFileSystem.getInstance().refresh(true);
      }
    };
  }

  @Nullable
  protected List<String> askForParameters(Module module) {
    String helpHint = "Please specify parameters: " + getHelp();
    String paramsStr = Messages.showInputDialog(module.getProject(),
                                             helpHint,
                                             "manage.py " + getCommand(),
                                             Messages.getQuestionIcon());

    // Returns null when the dialog is cancelled. Otherwise the input is split on spaces, so an
    // argument containing a space is not kept as one piece.
    return paramsStr == null ? null : StringUtil.split(paramsStr, " ");
  }

  @Nullable
  protected List<String> getAdditionalParameters(Module module) {
    // Default: run with no extra arguments and without prompting.
    return Collections.emptyList();
  }

  /**
   * A subclass returning exactly "manage.py" here stops execute from appending the project root.
   */
  protected String getRunnerScript() {
    return PythonHelpersLocator.getHelperPath("pycharm/django_manage.py");
  }

  public String toString() {
    return "Command: " + command;
  }
}
