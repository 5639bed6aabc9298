/*
 * Runs the Vagrant destroy command with --force, but only after a confirmation dialog. It supplies
 * the command name and arguments to the multi-machine base action and overrides performTask, so
 * the inherited execution runs only when the user confirms.
 */
package com.jetbrains.plugins.vagrant.actions;

import com.google.common.collect.Lists;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VagrantDestroyAction extends VagrantMultipleVmAwareAction {

  @Override
  protected String commandName() {
    return "destroy";
  }

  @Override
  protected List<String> arguments(final Project project) {
    return Lists.newArrayList("--force");
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return AllIcons.Actions.Delete;
  }

  @Override
  protected void performTask(@NotNull final Project project, @Nullable final VagrantTask task) {
    // A null task does nothing, not even the dialog.
    if (task != null) {
      final int choice = Messages.showOkCancelDialog(project,
          "Do you really want to destroy the environment at " + task.getInstanceFolder() + "?",
          "Destroy Vagrant Environment",
          Messages.getQuestionIcon());

      // 0 is the OK result, so Cancel or closing the dialog leaves the environment intact.
      if (choice == 0) {
        super.performTask(project, task);
      }
    }
  }
}
