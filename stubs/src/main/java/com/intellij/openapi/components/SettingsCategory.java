// Stand-in for the IDE host: the category a component's settings are synchronized under.
package com.intellij.openapi.components;

public enum SettingsCategory {
  UI, OTHER
}
