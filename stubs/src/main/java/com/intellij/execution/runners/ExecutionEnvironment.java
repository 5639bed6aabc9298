// Stand-in for the IDE host: one run: the executor, the runner, the profile and the project.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;

public class ExecutionEnvironment extends UserDataHolderBase {
  private final Executor myExecutor;
  private final ProgramRunner<?> myRunner;
  private final RunProfile myRunProfile;
  private final Project myProject;
  private RunContentDescriptor myContentToReuse;
  private com.intellij.execution.configurations.RunnerSettings myRunnerSettings;

  public ExecutionEnvironment(Executor executor, ProgramRunner<?> runner, RunProfile runProfile, Project project) {
    myExecutor = executor;
    myRunner = runner;
    myRunProfile = runProfile;
    myProject = project;
  }

  public Executor getExecutor() { return myExecutor; }
  public ProgramRunner<?> getRunner() { return myRunner; }
  public RunProfile getRunProfile() { return myRunProfile; }
  public Project getProject() { return myProject; }

  public RunProfileState getState() throws ExecutionException {
    return myRunProfile.getState(myExecutor, this);
  }

  public RunContentDescriptor getContentToReuse() { return myContentToReuse; }
  public void setContentToReuse(RunContentDescriptor descriptor) { myContentToReuse = descriptor; }

  public com.intellij.execution.configurations.RunnerSettings getRunnerSettings() {
    // Null until setRunnerSettings is called; the platform fills it from the configuration's
    // settings for the runner.
    return myRunnerSettings;
  }

  /** The settings the runner runs with (a coverage run's CoverageRunnerData). */
  public void setRunnerSettings(com.intellij.execution.configurations.RunnerSettings runnerSettings) {
    myRunnerSettings = runnerSettings;
  }

  /**
   * Makes the run target that the state asks for (this machine when it asks for none) and tells the state about it.
   */
  public com.intellij.execution.target.TargetEnvironment prepareTargetEnvironment(RunProfileState state,
                                                                                 com.intellij.execution.target.TargetProgressIndicator indicator)
    throws ExecutionException {
    com.intellij.execution.target.TargetEnvironmentRequest request = null;
    com.intellij.execution.target.TargetEnvironmentAwareRunProfileState targetState =
      state instanceof com.intellij.execution.target.TargetEnvironmentAwareRunProfileState s ? s : null;
    if (targetState != null) request = targetState.createCustomTargetEnvironmentRequest();
    if (request == null) request = new com.intellij.execution.target.local.LocalTargetEnvironmentRequest();
    if (targetState != null) targetState.prepareTargetEnvironmentRequest(request, indicator);
    com.intellij.execution.target.TargetEnvironment environment = request.prepareEnvironment(indicator);
    if (targetState != null) targetState.handleCreatedTargetEnvironment(environment, indicator);
    return environment;
  }

  public ExecutionEnvironment(Executor executor, Project project, RunProfile runProfile) {
    this(executor, null, runProfile, project);
  }
}
