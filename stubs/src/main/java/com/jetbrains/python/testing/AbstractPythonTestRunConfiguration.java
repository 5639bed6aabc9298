// Stand-in for the IDE host (the Python plug-in): a run configuration of Python tests.
package com.jetbrains.python.testing;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;

public abstract class AbstractPythonTestRunConfiguration<T extends AbstractPythonTestRunConfiguration<T>> extends AbstractPythonRunConfiguration<T> {
  public enum TestType { TEST_FOLDER, TEST_SCRIPT, TEST_CLASS, TEST_METHOD, TEST_FUNCTION }

  private final Project myProject;
  private TestType myTestType = TestType.TEST_FOLDER;
  private String myScriptName;
  private String myWorkingDirectory;
  private boolean myUseModuleSdk;

  protected AbstractPythonTestRunConfiguration(Project project) {
    super((com.intellij.openapi.module.Module)null);
    myProject = project;
  }

  @Override public Project getProject() { return myProject; }
  public TestType getTestType() { return myTestType; }
  public void setTestType(TestType testType) { myTestType = testType; }
  public String getScriptName() { return myScriptName; }
  public void setScriptName(String scriptName) { myScriptName = scriptName; }
  @Override public String getWorkingDirectory() { return myWorkingDirectory; }
  public void setWorkingDirectory(String workingDirectory) { myWorkingDirectory = workingDirectory; }
  public boolean isUseModuleSdk() { return myUseModuleSdk; }
  public void setUseModuleSdk(boolean useModuleSdk) { myUseModuleSdk = useModuleSdk; }

  @Override
  public com.intellij.openapi.options.SettingsEditor<T> getConfigurationEditor() {
    return null;
  }

  /** The test runner is the Python plug-in's; none here. */
  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) {
    return null;
  }
}
