// Stand-in for the IDE host: a settings page that the settings search can find by id.
package com.intellij.openapi.options;

public interface SearchableConfigurable extends Configurable {
  String getId();

  Runnable enableSearch(String option);
}
