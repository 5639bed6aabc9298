// Stand-in for the IDE host: makes a status-bar widget; registered as com.intellij.statusBarWidgetFactory.
package com.intellij.openapi.wm;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

public interface StatusBarWidgetFactory {
  ExtensionPointName<StatusBarWidgetFactory> EP_NAME = ExtensionPointName.create("com.intellij.statusBarWidgetFactory");

  String getId();

  String getDisplayName();

  default boolean isAvailable(Project project) {
    return true;
  }

  default boolean canBeEnabledOn(StatusBar statusBar) {
    return true;
  }

  default boolean isEnabledByDefault() {
    return true;
  }

  default boolean isConfigurable() {
    return true;
  }
}
