// Stand-in for the IDE host: how a content module loads (required, optional, ...).
package com.intellij.ide.plugins;

public enum ModuleLoadingRule {
  REQUIRED(true), EMBEDDED(true), OPTIONAL(false), ON_DEMAND(false);

  private final boolean myRequired;

  ModuleLoadingRule(boolean required) {
    myRequired = required;
  }

  public boolean getRequired() {
    return myRequired;
  }
}
