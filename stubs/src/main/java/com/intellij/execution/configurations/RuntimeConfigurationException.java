// Stand-in for the IDE host: a run configuration's settings are not fit to run.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.ConfigurationException;

public class RuntimeConfigurationException extends ConfigurationException {
  public RuntimeConfigurationException(String message) {
    super(message);
  }

  private Runnable myQuickFix;

  public Runnable getQuickFix() {
    return myQuickFix;
  }

  public void setQuickFix(Runnable quickFix) {
    myQuickFix = quickFix;
  }
}
