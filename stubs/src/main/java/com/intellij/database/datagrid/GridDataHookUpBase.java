// Stand-in for the IDE host: the base of a data grid's hook-up.
package com.intellij.database.datagrid;

import com.intellij.openapi.project.Project;

public abstract class GridDataHookUpBase<Row, Column> implements GridDataHookUp<Row, Column> {
  private final Project myProject;

  protected GridDataHookUpBase(Project project) {
    myProject = project;
  }

  @Override
  public Project getProject() { return myProject; }
}
