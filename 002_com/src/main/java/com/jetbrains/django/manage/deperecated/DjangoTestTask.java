/*
 * Runs the test command through a Django tests run configuration rather than a manage.py process.
 * Parameters are resolved as in BaseCommand, with the app chooser allowing all apps, and are
 * joined with spaces into a test target. A configuration with that target is reused, or a new one
 * is created, and it runs with the default run executor.
 */
package com.jetbrains.django.manage.deperecated;

import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.django.testRunner.DjangoTestsConfigurationProducer;
import com.jetbrains.django.testRunner.DjangoTestsConfigurationType;
import com.jetbrains.django.testRunner.DjangoTestsRunConfiguration;
import com.jetbrains.django.ui.DjangoBundle;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class DjangoTestTask extends AppCommand {
  DjangoTestTask() {
    super("test", false);
  }

  /**
   * Errors from the parameter hooks show a Run manage.py dialog and stop. Other failures while
   * finding or running the configuration show the generic run error.
   */
  public void execute(@NotNull final Module module, final List<String> parameters, final boolean forceAskForParameters) {
    final Project project = module.getProject();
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

      // Picking all apps gives an empty list and so an empty target. A single app gives that name
      // as the target.
      String target = StringUtil.join(parameters1, " ");
      ProgramRunnerUtil.executeConfiguration(project, getConfiguration(module, target), DefaultRunExecutor.getRunExecutorInstance());
    }
    catch (Exception e) {
      Messages.showErrorDialog(DjangoBundle.message("manage.run.error") + e.getMessage(), DjangoBundle.message("django"));
    }
  }

  private static RunnerAndConfigurationSettings getConfiguration(@NotNull Module module, @NotNull String target) {
    Project project = module.getProject();
    RunManager runManager = RunManager.getInstance(project);

    List<RunnerAndConfigurationSettings> configurations = runManager.getConfigurationSettingsList(DjangoTestsConfigurationType.getInstance());
    // Returns the first existing configuration whose target equals the joined target exactly.
    // Comparing.equal also accepts a null target.
    for (RunnerAndConfigurationSettings configuration : configurations) {
      if (configuration.getConfiguration() instanceof DjangoTestsRunConfiguration &&
          Comparing.equal(target, ((DjangoTestsRunConfiguration)configuration.getConfiguration()).getTarget())) {
        return configuration;
      }
    }

    return DjangoTestsConfigurationProducer.createConfiguration(module, target, project);
  }

}
