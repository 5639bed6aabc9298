// Stand-in for the IDE host: the open projects and the listeners of their closing.
package com.intellij.openapi.project;

public class ProjectManager {
  public static final com.intellij.util.messages.Topic<ProjectManagerListener> TOPIC =
    new com.intellij.util.messages.Topic<>("project open and close events", ProjectManagerListener.class);
  private static final ProjectManager INSTANCE = new ProjectManager();

  public static ProjectManager getInstance() {
    return INSTANCE;
  }

  public static ProjectManager getInstanceIfCreated() {
    return INSTANCE;
  }

  public Project getDefaultProject() {
    return com.intellij.idea.DefaultProjectImpl.INSTANCE;
  }

  public Project[] getOpenProjects() {
    return ourOpened == null ? new Project[0] : new Project[]{ourOpened};
  }

  /** The project the start opened (the start opens one). */
  private static volatile Project ourOpened;

  public static void setOpenedProject(Project project) {
    ourOpened = project;
  }

  public void addProjectManagerListener(Project project, ProjectManagerListener listener) {
  }

  public void removeProjectManagerListener(Project project, ProjectManagerListener listener) {
  }
}
