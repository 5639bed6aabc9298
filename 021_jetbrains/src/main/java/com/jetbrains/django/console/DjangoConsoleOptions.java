package com.jetbrains.django.console;

import com.intellij.openapi.project.Project;
import com.jetbrains.python.console.PyConsoleOptions;

/**
 * The Django console settings of a project; manage.py tasks take their Python path from them.
 */
public class DjangoConsoleOptions {
  private final PyConsoleOptions.PyConsoleSettings myState = new PyConsoleOptions.PyConsoleSettings();

  public static DjangoConsoleOptions getInstance(Project project) {
    return project.getService(DjangoConsoleOptions.class);
  }

  public PyConsoleOptions.PyConsoleSettings getState() {
    return myState;
  }
}
