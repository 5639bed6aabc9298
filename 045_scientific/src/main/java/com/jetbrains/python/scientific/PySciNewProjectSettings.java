package com.jetbrains.python.scientific;

import com.jetbrains.python.newProject.PyNewProjectSettings;

public class PySciNewProjectSettings extends PyNewProjectSettings {
  /** Folder name relative to the project base; null until the generator fills it. */
  private String myDataFolder;

  public String getDataFolder() {
    return myDataFolder;
  }

  public void setDataFolder(String dataFolder) {
    myDataFolder = dataFolder;
  }
}
