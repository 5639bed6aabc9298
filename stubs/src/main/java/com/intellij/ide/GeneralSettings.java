// Stand-in for the IDE host: the IDE's general settings (the last project location).
package com.intellij.ide;

public class GeneralSettings {
  /**
   * Held only in memory for the run here, whereas the IDE's settings service saves these values
   * between runs.
   */
  private static final GeneralSettings INSTANCE = new GeneralSettings();
  private String myLastProjectLocation;
  private boolean mySyncOnFrameActivation = true;
  private boolean mySaveOnFrameDeactivation = true;

  public static GeneralSettings getInstance() {
    return INSTANCE;
  }

  public String getLastProjectLocation() {
    return myLastProjectLocation;
  }

  public void setLastProjectLocation(String lastProjectLocation) {
    myLastProjectLocation = lastProjectLocation;
  }

  public boolean isSyncOnFrameActivation() {
    return mySyncOnFrameActivation;
  }

  public void setSyncOnFrameActivation(boolean value) {
    mySyncOnFrameActivation = value;
  }

  public boolean isSaveOnFrameDeactivation() {
    return mySaveOnFrameDeactivation;
  }

  public void setSaveOnFrameDeactivation(boolean value) {
    mySaveOnFrameDeactivation = value;
  }
}
