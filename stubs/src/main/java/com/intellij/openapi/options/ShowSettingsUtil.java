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

  /** Opens the registered settings page of that class (made, reset and left unapplied here). */
  public <T extends Configurable> void showSettingsDialog(Project project, Class<T> configurableClass) {
    for (String kind : java.util.List.of("com.intellij.applicationConfigurable", "com.intellij.projectConfigurable")) {
      for (com.intellij.idea.Registry.Entry entry : com.intellij.idea.Registry.entries(kind)) {
        if (configurableClass.isInstance(entry.instance)) {
          editConfigurable(project, (Configurable)entry.instance);
          return;
        }
      }
    }
    System.out.println("settings: " + configurableClass.getName());
  }

  public boolean editConfigurable(Project project, Configurable configurable) {
    configurable.createComponent();
    configurable.reset();
    System.out.println("settings: " + configurable.getDisplayName());
    configurable.disposeUIResources();
    return false;
  }
}
