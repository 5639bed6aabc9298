// Stand-in for the IDE host: a run configuration's settings are not valid.
package com.intellij.execution.configurations;

public class RuntimeConfigurationException extends Exception {
  private Runnable myQuickFix;

  public RuntimeConfigurationException(String message) {
    super(message);
  }

  public Runnable getQuickFix() {
    return myQuickFix;
  }

  public void setQuickFix(Runnable quickFix) {
    myQuickFix = quickFix;
  }
}
