// Stand-in for the IDE host: reaches the application's inner side.
package com.intellij.openapi.application.ex;

import com.intellij.openapi.application.ApplicationManager;

public class ApplicationManagerEx extends ApplicationManager {
  public static ApplicationEx getApplicationEx() {
    return new ApplicationEx();
  }

  public static class ApplicationEx {
    public boolean isInternal() {
      return false;
    }

    public void assertIsDispatchThread() {
    }
  }
}
