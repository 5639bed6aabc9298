/*
 * Runs vagrant destroy --force, but only after the user confirms in an OK/Cancel dialog that names
 * the target instance folder. A null task or a Cancel answer does nothing.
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

public class VagrantDestroyAction extends VagrantActionBase {
    @Override
    protected String commandName() {
        return "destroy";
    }

    @Override
    protected List<String> arguments() {
        // --force skips vagrant's own yes/no prompt; confirmation is asked in the IDE dialog in
        // performTask instead.
        return Lists.newArrayList("--force");
    }

    @Nullable
    @Override
    public Icon getIcon() {
        return AllIcons.Actions.Delete;
    }

    @Override
    protected void performTask(@NotNull Project project, @Nullable VagrantTask task) {
        if (task != null) {
            // Only an OK answer hands the task to the base class to run.
            if (Messages.showOkCancelDialog(project, "Do you really want to destroy the environment at " +
                    task.getInstanceFolder() + "?", "Destroy Vagrant Environment", Messages.getQuestionIcon()) == Messages.OK) {
                super.performTask(project, task);
            }
        }
    }
}
