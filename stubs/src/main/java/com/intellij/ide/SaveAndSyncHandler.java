// Stand-in for the IDE host: the scheduler of saving all documents/settings and refreshing the file system
package com.intellij.ide;

import com.intellij.openapi.project.Project;

public class SaveAndSyncHandler {
  private static final SaveAndSyncHandler INSTANCE = new SaveAndSyncHandler();

  public static SaveAndSyncHandler getInstance() {
    return INSTANCE;
  }

  /**
   * Empty in this stub, so nothing is saved or refreshed, unlike the IDE's handler, which carries
   * out the scheduled work.
   */
  public void scheduleSave(SaveTask task, boolean forceExecuteImmediately) {
  }

  public void scheduleRefresh() {
  }

  public static class SaveTask {
    private final Project myProject;
    private final boolean myForceSavingAllSettings;

    public SaveTask(Project project, boolean forceSavingAllSettings) {
      myProject = project;
      myForceSavingAllSettings = forceSavingAllSettings;
    }

    public Project getProject() {
      return myProject;
    }

    public boolean getForceSavingAllSettings() {
      return myForceSavingAllSettings;
    }
  }
}
