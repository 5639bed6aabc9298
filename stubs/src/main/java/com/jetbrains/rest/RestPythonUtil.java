// Stand-in for the IDE host (the reStructuredText plug-in): whether the Sphinx actions apply.
package com.jetbrains.rest;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;

public final class RestPythonUtil {
  private RestPythonUtil() {
  }

  public static Presentation updateSphinxQuickStartRequiredAction(AnActionEvent event) {
    return event.getPresentation();
  }
}
