/*
 * Base for IDE actions that each run one vagrant command against the project's configured instance
 * folder. update() shows the action and enables it only when the event carries a project and
 * isEnabled() agrees. actionPerformed() builds a task from commandName() followed by arguments()
 * and passes it to performTask(). performTask() runs the task and turns a launch failure into an
 * error dialog. Subclasses override the command, extra arguments, icon, enablement or the perform
 * step.
 */
package com.jetbrains.plugins.vagrant.actions;

import com.google.common.collect.Lists;
import com.intellij.execution.ExecutionException;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.util.ArrayUtil;
import com.jetbrains.plugins.vagrant.VagrantManager;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * DumbAware lets the platform keep the action usable while indexing is in progress.
 */
public abstract class VagrantActionBase extends AnAction implements DumbAware {
    public void update(AnActionEvent e) {
        e.getPresentation().setVisible(true);
        e.getPresentation().setIcon(getIcon());
        final Project project = getProject(e);
        // With no project in the event's data context, the action stays visible but disabled.
        if (project == null) {
            e.getPresentation().setEnabled(false);
        } else {
            e.getPresentation().setEnabled(isEnabled(project));
        }
    }

    /**
     * By default the action is enabled only when the project's VagrantManager reports an instance;
     * the init action overrides this.
     */
    protected boolean isEnabled(Project project) {
        return VagrantManager.getInstance(project).haveInstance();
    }

    private Project getProject(AnActionEvent e) {
        return e.getData(PlatformDataKeys.PROJECT);
    }

    public void actionPerformed(AnActionEvent e) {
        final Project project = getProject(e);
        if (project == null) {
            Messages.showErrorDialog(project, "Project is null", "Error");
            return;
        }
        // The task may be null, for example when no executable or instance folder is configured;
        // performTask then does nothing.
        final VagrantTask task = createVagrantTask(project);
        performTask(project, task);
    }

    /**
     * A null task is ignored. An ExecutionException from starting the process is shown as a dialog
     * instead of propagating.
     */
    protected void performTask(@NotNull Project project, @Nullable VagrantTask task) {
        if (task != null) {
            try {
                task.run();
            } catch (ExecutionException e1) {
                Messages.showErrorDialog(project, e1.getMessage(), "Vagrant Error");
            }
        }
    }

    @Nullable
    protected VagrantTask createVagrantTask(final Project project) {
        // The command name comes first, then any extra arguments, so the destroy action yields
        // [destroy, --force].
        final List<String> args = Lists.newArrayList(commandName());
        args.addAll(arguments());
        return VagrantTask.createFromSettings(project, ArrayUtil.toStringArray(args));
    }

    protected abstract String commandName();

    protected List<String> arguments() {
        return Lists.newArrayList();
    }

    /**
     * Null means the presentation gets no icon; subclasses return their own.
     */
    @Nullable
    public Icon getIcon() {
        return null;
    }
}
