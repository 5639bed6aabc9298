/*
 * Runs the manage.py "test" command through an IDE test run configuration instead of a plain
 * command line. execute settles the parameter list, either taken from the caller, asked for
 * interactively, or taken from getAdditionalParameters. It joins the list into one space-separated
 * target string, and getConfiguration turns that target into run settings that are launched with
 * the default Run executor. Any failure ends in an error dialog rather than an exception.
 */
package com.jetbrains.django.actions.manage;

import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.django.manage.AppCommand;
import com.jetbrains.django.testRunner.DjangoTestsConfigurationProducer;
import com.jetbrains.django.testRunner.DjangoTestsConfigurationType;
import com.jetbrains.django.testRunner.DjangoTestsRunConfiguration;
import com.jetbrains.django.ui.DjangoBundle;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoTestTask extends AppCommand {

  public DjangoTestTask() {
    super("test", false);
  }

  @Override
  public void execute(@NotNull Module djangoModule, List<String> parameters, boolean interactive) {
    final Project project = djangoModule.getProject();
    try {
      // A null list means the caller gave no parameters, so they are gathered here. A dialog or
      // getAdditionalParameters returning null cancels the run, and any exception they throw shows
      // its message and stops before anything is launched.
      if (parameters == null) {
        try {
          parameters = (interactive ? askForParameters(djangoModule) : getAdditionalParameters(djangoModule));
        }
        catch (Exception e) {
          Messages.showErrorDialog(e.getMessage(), "Run manage.py");
          return;
        }
        if (parameters == null) {
          return;
        }
      }

      // The parameters become one target, e.g. ["myapp", "tests.Foo"] becomes "myapp tests.Foo".
      // That target is what matches an existing configuration.
      ProgramRunnerUtil.executeConfiguration(project, getConfiguration(djangoModule, StringUtil.join(parameters, " ")),
                                             DefaultRunExecutor.getRunExecutorInstance());
    }
    catch (Exception e) {
      Messages.showErrorDialog(DjangoBundle.message("manage.run.error") + e.getMessage(), DjangoBundle.message("django"));
    }
  }

  /**
   * Returns the first existing Django tests configuration whose target equals the given string, so
   * repeated runs with the same parameters reuse one configuration. Otherwise the producer builds
   * a new one.
   */
  private static RunnerAndConfigurationSettings getConfiguration(@NotNull Module djangoModule, @NotNull String target) {
    final Project project = djangoModule.getProject();
    for (RunnerAndConfigurationSettings settings : RunManager.getInstance(project)
      .getConfigurationSettingsList(DjangoTestsConfigurationType.getInstance())) {
      if (settings.getConfiguration() instanceof DjangoTestsRunConfiguration &&
          Comparing.equal(target, ((DjangoTestsRunConfiguration)settings.getConfiguration()).getTarget())) {
        return settings;
      }
    }

    return DjangoTestsConfigurationProducer.createConfiguration(djangoModule, target, project);
  }
}
