// Stand-in for the IDE host: what the merge dialog shows, and how it ended.
package com.intellij.openapi.diff;

public abstract class MergeRequest extends DiffRequest {
  protected MergeRequest(com.intellij.openapi.project.Project project) {
    super(project);
  }

  public abstract void setVersionTitles(String[] titles);

  public abstract int getResult();

  public abstract void restoreOriginalContent();
}
