package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One stored value of the remote browser (a toggle's state, the tool window's availability) for a project; it is kept
 * while the IDE runs.
 */
public class PropertyProvider {
  private static final Map<String, String> ourValues = new ConcurrentHashMap<String, String>();
  private final String myKey;
  private final String myDefaultValue;

  public PropertyProvider(Project project, String key, String defaultValue) {
    myKey = (project != null ? project.getLocationHash() : "") + "." + key;
    myDefaultValue = defaultValue;
  }

  public String readValue() {
    final String value = ourValues.get(myKey);
    return value != null ? value : myDefaultValue;
  }

  public void saveValue(String value) {
    ourValues.put(myKey, value);
  }
}
