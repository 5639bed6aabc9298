/*
 * Mutable holder of four values, a project name, an application name, an SDK folder and an admin
 * flag, kept alongside what TemplateSettingsHolder stores. The strings start null and the flag
 * false until their setters run, and the setters store values as given with no checks.
 */
package com.jetbrains.django.facet;

import com.jetbrains.python.templateLanguages.TemplateSettingsHolder;

public class DjangoWizardSettingsHolder extends TemplateSettingsHolder {
  private String myProjectName;
  private String myApplicationName;
  private String mySdkFolder;
  private boolean myEnableAdmin;

  public String getProjectName() {
    return myProjectName;
  }

 public void setProjectName(String projectName) {
   myProjectName = projectName;
 }

  public String getApplicationName() {
    return myApplicationName;
  }

  public void setApplicationName(String applicationName) {
    myApplicationName = applicationName;
  }

  public String getSdkFolder() {
    return mySdkFolder;
  }

  public void setSdkFolder(String sdkFolder) {
    mySdkFolder = sdkFolder;
  }

  public boolean isEnableAdmin() {
    return myEnableAdmin;
  }

  public void setEnableAdmin(boolean enableAdmin) {
    myEnableAdmin = enableAdmin;
  }
}
