package com.jetbrains.django.testRunner;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

/**
 * Runs "manage.py test" on a target (app, app.TestCase or app.TestCase.test_method).
 */
public class DjangoTestsRunConfiguration implements RunConfiguration {
  private final Project myProject;
  private final ConfigurationFactory myFactory;
  private String myName = "Django tests";
  private Module myModule;
  private boolean myUseModuleSdk;
  private String myTarget;
  private String mySettingsFile;

  public DjangoTestsRunConfiguration(Project project, ConfigurationFactory factory) {
    myProject = project;
    myFactory = factory;
  }

  @Override public String getName() { return myName; }
  public void setName(String name) { myName = name; }
  @Override public Project getProject() { return myProject; }
  public ConfigurationFactory getFactory() { return myFactory; }
  public Module getModule() { return myModule; }
  public void setModule(Module module) { myModule = module; }
  public boolean isUseModuleSdk() { return myUseModuleSdk; }
  public void setUseModuleSdk(boolean useModuleSdk) { myUseModuleSdk = useModuleSdk; }
  public String getTarget() { return myTarget; }
  public void setTarget(String target) { myTarget = target; }
  public String getSettingsFile() { return mySettingsFile; }
  public void setSettingsFile(String settingsFile) { mySettingsFile = settingsFile; }
}
