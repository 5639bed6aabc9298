/*
 * Edits an UploadBeforeRunTask in place. The constructor fills a combo with server names and a
 * list with the paths of the project's content roots. createCenterPanel stacks the combo over the
 * scrolled list. On OK only, close turns the chosen name back into a server and copies the
 * selected paths into the task.
 */
package com.jetbrains.plugins.webDeployment.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.webDeployment.UploadBeforeRunTask;
import com.jetbrains.plugins.webDeployment.WDBundle;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.config.WebServersConfigManager;

import javax.swing.*;
import java.awt.BorderLayout;
import java.util.List;

/**
 * Chooses the server and the project roots that the "upload to server" step uploads before a run; OK stores them in
 * the step.
 */
public class UploadBeforeRunTaskDialog extends DialogWrapper {
  private final UploadBeforeRunTask myTask;
  private final JComboBox myServerCombo = new JComboBox();
  private final JList myRootsList;

  public UploadBeforeRunTaskDialog(Project project, UploadBeforeRunTask task) {
    super(project);
    myTask = task;
    // The combo holds names, not configs; the first name added becomes selected, so a task whose
    // server name is not listed starts with the first server shown.
    for (WebServerConfig server : WebServersConfigManager.getInstance().getServers(true)) {
      myServerCombo.addItem(server.getName());
    }
    myServerCombo.setSelectedItem(task.getServerName());
    final DefaultListModel roots = new DefaultListModel();
    for (VirtualFile root : ProjectRootManager.getInstance(project).getContentRoots()) {
      roots.addElement(root.getPath());
    }
    // No root starts selected, so OK without a selection leaves the task with no roots.
    myRootsList = new JList(roots);
    setTitle(WDBundle.message("upload.before.run.dialog.title"));
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(myServerCombo, BorderLayout.NORTH);
    panel.add(new JScrollPane(myRootsList), BorderLayout.CENTER);
    return panel;
  }

  @Override
  public void close(int exitCode) {
    super.close(exitCode);
    if (exitCode == OK_EXIT_CODE) {
      // Looked up by the shown name; if none matches, the task's id and name both become null.
      final WebServerConfig server = WebServersConfigManager.getInstance().findServer((String)myServerCombo.getSelectedItem());
      myTask.setServerId(server != null ? server.getId() : null);
      myTask.setServerName(server != null ? server.getName() : null);
      final List<String> roots = myTask.getRoots();
      // The task's own list from getRoots is cleared and refilled rather than replaced.
      roots.clear();
      for (Object root : myRootsList.getSelectedValuesList()) {
        roots.add((String)root);
      }
    }
  }
}
