// Stand-in for the IDE host: the commit dialog, as its handlers see it.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.changes.Change;

import java.util.Collection;

public interface CheckinProjectPanel {
  Project getProject();

  Collection<Change> getSelectedChanges();

  String getCommitMessage();
}
