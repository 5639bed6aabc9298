// Stand-in for the IDE host: opens a settings page in a dialog; without a display the page is made, reset and left unapplied.
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

  public static ShowSettingsUtil getInstance() {
    return INSTANCE;
  }

  /** Opens the settings page of that name (printed here). */
  public void showSettingsDialog(Project project, String nameToSelect) {
    System.out.println("settings: " + nameToSelect);
  }

  public boolean editConfigurable(Project project, Configurable configurable) {
    configurable.createComponent();
    configurable.reset();
    System.out.println("settings: " + configurable.getDisplayName());
    configurable.disposeUIResources();
    return false;
  }
}
