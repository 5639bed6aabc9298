/*
 * Holds what a Django test run needs: whether to use the module's SDK, the test target and a
 * settings file. getState hands the whole configuration to DjangoTestsCommandLineState, which
 * builds the process from these values. readExternal and writeExternal keep the target and
 * settings file as named fields beside whatever the superclass stores, always calling the
 * superclass first.
 */
package com.jetbrains.django.testRunner;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationModule;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.jetbrains.python.run.AbstractPythonRunConfiguration;
import org.jdom.Element;

/**
 * Runs "manage.py test" on a target (app, app.TestCase or app.TestCase.test_method) through
 * {@link DjangoTestsCommandLineState}; the module, the target and a settings file are kept in the element.
 */
public class DjangoTestsRunConfiguration extends AbstractPythonRunConfiguration<DjangoTestsRunConfiguration> {
  /**
   * Names of the stored fields; values saved under a different name are not found by readExternal.
   */
  private static final String TARGET_KEY = "target";
  private static final String SETTINGS_FILE_KEY = "settingsFile";
  private boolean myUseModuleSdk;
  private String myTarget;
  /**
   * Null or empty leaves the choice of settings to the manage script (see
   * DjangoUtil.addCustomTestSettingsModule).
   */
  private String mySettingsFile;

  public DjangoTestsRunConfiguration(Project project, ConfigurationFactory factory) {
    super("Django tests", new RunConfigurationModule(project), factory);
  }

  public boolean isUseModuleSdk() { return myUseModuleSdk; }
  public void setUseModuleSdk(boolean useModuleSdk) { myUseModuleSdk = useModuleSdk; }
  public String getTarget() { return myTarget; }
  public void setTarget(String target) { myTarget = target; }
  public String getSettingsFile() { return mySettingsFile; }
  public void setSettingsFile(String settingsFile) { mySettingsFile = settingsFile; }

  @Override
  public String getWorkingDirectory() {
    // Always null, so this configuration names no working folder of its own.
    return null;
  }

  @Override
  public RunProfileState getState(Executor executor, ExecutionEnvironment environment) throws ExecutionException {
    return new DjangoTestsCommandLineState(this, environment);
  }

  @Override
  public SettingsEditor<DjangoTestsRunConfiguration> getConfigurationEditor() {
    return null;
  }

  @Override
  public void readExternal(Element element) throws InvalidDataException {
    // The superclass restores its part first; a field absent from the element leaves the target or
    // settings file null.
    super.readExternal(element);
    myTarget = JDOMExternalizerUtil.readField(element, TARGET_KEY);
    mySettingsFile = JDOMExternalizerUtil.readField(element, SETTINGS_FILE_KEY);
  }

  @Override
  public void writeExternal(Element element) {
    super.writeExternal(element);
    // Keys match those readExternal reads, so a saved configuration restores the same target and
    // settings file.
    JDOMExternalizerUtil.writeField(element, TARGET_KEY, myTarget);
    JDOMExternalizerUtil.writeField(element, SETTINGS_FILE_KEY, mySettingsFile);
  }
}
