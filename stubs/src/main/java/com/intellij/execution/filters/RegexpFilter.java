// Stand-in for the IDE host: a console filter given by a regular expression with file/line macros (links are not made here).
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

public class RegexpFilter implements Filter {
  private final Project myProject;
  private final String myExpression;

  public RegexpFilter(Project project, String expression) {
    myProject = project;
    myExpression = expression;
  }

  @Override
  public Result applyFilter(String line, int entireLength) {
    return null;
  }
}
