// Stand-in for the IDE host: the IDE's general settings (the last project location).
package com.intellij.ide;

public class GeneralSettings {
  private static final GeneralSettings INSTANCE = new GeneralSettings();
  private String myLastProjectLocation;

  public static GeneralSettings getInstance() {
    return INSTANCE;
  }

  public String getLastProjectLocation() {
    return myLastProjectLocation;
  }

  public void setLastProjectLocation(String lastProjectLocation) {
    myLastProjectLocation = lastProjectLocation;
  }
}
