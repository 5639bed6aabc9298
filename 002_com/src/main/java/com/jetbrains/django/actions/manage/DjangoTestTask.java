/*
 * Runs Django's test command through a Django tests run configuration instead of a plain manage.py
 * call. The parameters are asked for when none are given, then joined into one target string. An
 * existing run configuration with the same target is reused, or a new one is created, and it runs
 * with the default run executor.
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
  public void execute(@NotNull final Module module, List<String> parameters, boolean forceAskForParameters) {
    final Project project = module.getProject();
    try {
      // forceAskForParameters chooses askForParameters over getAdditionalParameters. A failure
      // while asking shows its message and stops, and a null result is treated as a cancel.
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
        if (parameters == null) return;
      }

      // The parameters are joined with single spaces, so [app1, app2] becomes the target app1
      // app2.
      final String target = StringUtil.join(parameters, " ");
      ProgramRunnerUtil.executeConfiguration(project, getConfiguration(module, target), DefaultRunExecutor.getRunExecutorInstance());
    }
    catch (Exception exc) {
      // Any other failure, including one while starting the configuration, ends in an error
      // dialog.
      Messages.showErrorDialog(DjangoBundle.message("manage.run.error") + exc.getMessage(), DjangoBundle.message("django"));
    }
  }

  /**
   * Returns the first Django tests configuration whose target equals this one, so repeated runs of
   * the same target reuse the saved configuration. Otherwise it has
   * DjangoTestsConfigurationProducer create one.
   */
  private static RunnerAndConfigurationSettings getConfiguration(@NotNull final Module module, @NotNull final String target) {
    final Project project = module.getProject();
    final RunManager runManager = RunManager.getInstance(project);
    final List<RunnerAndConfigurationSettings> configurations =
      runManager.getConfigurationSettingsList(DjangoTestsConfigurationType.getInstance());
    for (final RunnerAndConfigurationSettings configuration : configurations) {
      if (configuration.getConfiguration() instanceof DjangoTestsRunConfiguration &&
          Comparing.equal(target, ((DjangoTestsRunConfiguration)configuration.getConfiguration()).getTarget())) {
        return configuration;
      }
    }
    return DjangoTestsConfigurationProducer.createConfiguration(module, target, project);
  }
}
