// Stand-in for the IDE host: a three-sided merge request. Without a display no merge is done (result: cancelled).
package com.intellij.openapi.diff.impl.mergeTool;

import com.intellij.openapi.diff.ActionButtonPresentation;
import com.intellij.openapi.diff.DiffContent;
import com.intellij.openapi.diff.MergeRequest;
import com.intellij.openapi.project.Project;

public class MergeRequestImpl extends MergeRequest {
  private final DiffContent[] myContents;
  private String[] myTitles = new String[3];
  private final MergeVersion myResult;
  private final Project myProject;

  /**
   * The ok and cancel buttons are ignored here, as no dialog is shown.
   */
  public MergeRequestImpl(DiffContent left, MergeVersion base, DiffContent right, Project project,
                          ActionButtonPresentation okButton, ActionButtonPresentation cancelButton) {
    super(project);
    myContents = new DiffContent[]{left, right};
    myResult = base;
    myProject = project;
  }

  public DiffContent[] getContents() {
    return myContents;
  }

  public String[] getContentTitles() {
    return myTitles;
  }

  public void setVersionTitles(String[] titles) {
    myTitles = titles;
  }

  public int getResult() {
    return 1;
  }

  public void restoreOriginalContent() {
    myResult.restoreOriginalContent(myProject);
  }
}
