/*
 * Adds two inputs of a new web2py project, the web2py folder and the application name, to the
 * Python new-project settings; both stay null until set.
 */
package com.jetbrains.web2py.project;

import com.jetbrains.python.newProject.PyNewProjectSettings;

public class Web2PyNewProjectSettings extends PyNewProjectSettings {
  private String myWeb2PyFolder;
  private String myApplicationName;

  public String getWeb2PyFolder() {
    return myWeb2PyFolder;
  }

  public void setWeb2PyFolder(String web2PyFolder) {
    myWeb2PyFolder = web2PyFolder;
  }

  public String getApplicationName() {
    return myApplicationName;
  }

  public void setApplicationName(String applicationName) {
    myApplicationName = applicationName;
  }
}
