// Stand-in for the IDE host: the application's named values, kept for the run.
package com.intellij.ide.util;

import com.intellij.openapi.application.ApplicationManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PropertiesComponent {
  /**
   * Values live only in memory for this run, unlike the platform, which saves them with the
   * application or project settings.
   */
  private final Map<String, String> myValues = new ConcurrentHashMap<>();

  public static PropertiesComponent getInstance() {
    return ApplicationManager.getApplication().getService(PropertiesComponent.class);
  }

  /** The project's own named values. */
  public static PropertiesComponent getInstance(com.intellij.openapi.project.Project project) {
    return project.getService(PropertiesComponent.class);
  }

  public String getValue(String name) {
    return myValues.get(name);
  }

  public String getValue(String name, String defaultValue) {
    return myValues.getOrDefault(name, defaultValue);
  }

  public void setValue(String name, String value) {
    if (value == null) myValues.remove(name);
    else myValues.put(name, value);
  }

  public long getLong(String name, long defaultValue) {
    String value = myValues.get(name);
    if (value == null) return defaultValue;
    try {
      return Long.parseLong(value);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }
}
