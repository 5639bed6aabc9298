// Stand-in for the IDE host: the tool windows of a project, as registered by the descriptors.
package com.intellij.openapi.wm;

import com.intellij.idea.Registry;
import com.intellij.openapi.project.Project;

import java.util.LinkedHashMap;
import java.util.Map;

public class ToolWindowManager {
  private final Project myProject;
  private final Map<String, ToolWindow> myWindows = new LinkedHashMap<>();

  public ToolWindowManager(Project project) {
    myProject = project;
  }

  public static ToolWindowManager getInstance(Project project) {
    return project.getService(ToolWindowManager.class);
  }

  public synchronized ToolWindow registerToolWindow(RegisterToolWindowTask task) {
    return myWindows.computeIfAbsent(task.getId(), ToolWindow::new);
  }

  public synchronized ToolWindow getToolWindow(String id) {
    ToolWindow window = myWindows.get(id);
    if (window == null) {
      ToolWindowFactory factory = Registry.toolWindowFactory(id);
      if (factory == null) return null;
      window = new ToolWindow(id);
      factory.createToolWindowContent(myProject, window);
      myWindows.put(id, window);
    }
    return window;
  }

  /** Without a display the balloon's text is printed. */
  public void notifyByBalloon(String toolWindowId, com.intellij.openapi.ui.MessageType type, String text) {
    System.out.println("balloon " + toolWindowId + " " + type + ": " + text);
  }

  /** A tool window that a part makes itself (not from a factory). */
  public synchronized ToolWindow registerToolWindow(String id, boolean canCloseContent, ToolWindowAnchor anchor, Object parentDisposable, boolean canWorkInDumbMode) {
    ToolWindow window = new ToolWindow(id);
    myWindows.put(id, window);
    return window;
  }

  public synchronized void unregisterToolWindow(String id) {
    myWindows.remove(id);
  }

  public void invokeLater(Runnable runnable) {
    com.intellij.openapi.application.ApplicationManager.getApplication().invokeLater(runnable);
  }

  public void notifyByBalloon(String toolWindowId, com.intellij.openapi.ui.MessageType type, String htmlBody, javax.swing.Icon icon,
                              javax.swing.event.HyperlinkListener listener) {
    notifyByBalloon(toolWindowId, type, htmlBody);
  }

  /** The balloon shown on that tool window's button (none here). */
  public com.intellij.openapi.ui.popup.Balloon getToolWindowBalloon(String id) {
    return null;
  }
}
