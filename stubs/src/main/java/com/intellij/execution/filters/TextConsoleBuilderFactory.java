// Stand-in for the IDE host: makes console builders (the console prints to the start's output; filters make no links here).
package com.intellij.execution.filters;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class TextConsoleBuilderFactory {
  private static final TextConsoleBuilderFactory INSTANCE = new TextConsoleBuilderFactory();

  public static TextConsoleBuilderFactory getInstance() {
    return INSTANCE;
  }

  public TextConsoleBuilder createBuilder(Project project) {
    return new TextConsoleBuilder() {
      private final List<Filter> myFilters = new ArrayList<>();

      @Override
      public ConsoleView getConsole() {
        return new ConsoleViewImpl(project, true);
      }

      @Override
      public void addFilter(Filter filter) {
        myFilters.add(filter);
      }
    };
  }
}
