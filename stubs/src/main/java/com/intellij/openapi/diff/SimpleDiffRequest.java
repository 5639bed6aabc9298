// Stand-in for the IDE host: a two-sided diff request.
package com.intellij.openapi.diff;

import com.intellij.openapi.project.Project;

public class SimpleDiffRequest extends DiffRequest {
  private final DiffContent[] myContents = new DiffContent[2];
  private final String[] myContentTitles = new String[2];

  public SimpleDiffRequest(Project project, String windowTitle) {
    super(project);
    setWindowTitle(windowTitle);
  }

  public DiffContent[] getContents() {
    return myContents;
  }

  public String[] getContentTitles() {
    return myContentTitles;
  }

  public void setContents(DiffContent content1, DiffContent content2) {
    myContents[0] = content1;
    myContents[1] = content2;
  }

  public void setContentTitles(String title1, String title2) {
    myContentTitles[0] = title1;
    myContentTitles[1] = title2;
  }
}
