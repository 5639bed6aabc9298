/*
 * Initializes a Vagrant environment in a project content root and, once the command completes,
 * stores that root as the instance folder in settings. With one content root it continues
 * directly; with several, a popup asks which one to use. If installed boxes can be listed, init
 * runs with a box name, chosen by popup unless there is exactly one box. Otherwise plain vagrant
 * init runs. When a popup is involved, the chosen item runs its task from the popup callback, so
 * createVagrantTask returns null on those paths.
 */
package com.jetbrains.plugins.vagrant.actions;

import com.google.common.collect.Lists;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.plugins.vagrant.VagrantBox;
import com.jetbrains.plugins.vagrant.VagrantBoxManager;
import com.jetbrains.plugins.vagrant.VagrantManager;
import com.jetbrains.plugins.vagrant.VagrantSettings;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VagrantInitInProjectAction extends VagrantActionBase {

    @Override
    protected String commandName() {
        return "init";
    }

    @Nullable
    @Override
    protected VagrantTask createVagrantTask(@NotNull final Project project) {
        // An empty executable path skips everything and returns null, so performTask does nothing.
        final String executable = VagrantManager.getInstance(project).getVagrantExecutable(true);
        if (!StringUtil.isEmpty(executable)) {
            final VirtualFile[] contentRoots = ProjectRootManager.getInstance(project).getContentRoots();
            // Zero content roots also falls through to the null return.
            if (contentRoots.length == 1) {
                return createForRoot(project, executable, contentRoots[0].getPath());
            } else if (contentRoots.length > 1) {
                // selectRoot runs the task itself once a root is picked, so nothing is returned
                // here.
                selectRoot(project, executable, contentRoots);
            }
        }
        return null;
    }

    private void selectRoot(final Project project, final String executable, VirtualFile[] contentRoots) {
        ListPopupStep sdkHomesStep = new BaseListPopupStep<VirtualFile>("Select a folder for Vagrant instance", Lists.newArrayList(contentRoots)) {
            @NotNull
            public String getTextFor(VirtualFile value) {
                return value.getPath();
            }

            public PopupStep onChosen(final VirtualFile root, boolean finalChoice) {
                // performTask is called directly because the choice arrives after
                // createVagrantTask has already returned. createForRoot may itself return null
                // when the box popup takes over, and performTask then ignores it.
                VagrantInitInProjectAction.this.performTask(project, createForRoot(project, executable, root.getPath()));
                return FINAL_CHOICE;
            }
        };
        ListPopup popup = JBPopupFactory.getInstance().createListPopup(sdkHomesStep);
        popup.showInFocusCenter();
    }

    @Nullable
    private String selectBoxName(@NotNull final Project project, @NotNull final String executable, @NotNull final String root, List<VagrantBox> boxes) {
        // Exactly one installed box is used without showing a popup.
        if (boxes.size() == 1) {
            init(boxes.get(0), project, executable, root);
        } else {
            final ListPopupStep sdkHomesStep = new BaseListPopupStep<VagrantBox>("Select Vagrant Box", boxes) {
                @NotNull
                public String getTextFor(VagrantBox value) {
                    return value.getName();

                }

                public PopupStep onChosen(final VagrantBox box, boolean finalChoice) {
                    VagrantInitInProjectAction.this.init(box, project, executable, root);
                    return FINAL_CHOICE;
                }
            };
            final ListPopup popup = JBPopupFactory.getInstance().createListPopup(sdkHomesStep);
            popup.showInFocusCenter();
        }
        return null;
    }

    private void init(VagrantBox box, Project project, String executable, final String root) {
        // The box name is appended after init, so a box named base gives the arguments [init,
        // base], run in the chosen root.
        performTask(project, createInitTask(project, executable, root, commandName(), box.getName()));
    }

    private VagrantTask createForRoot(Project project, String executable, final String root) {
        final VagrantBoxManager boxManager = new VagrantBoxManager(project);
        boxManager.setVagrantPath(executable);
        // A non-null box list means the box step runs the task itself, so no task is returned. A
        // null list falls back to init with no box name.
        if (boxManager.listInstalledBoxes() != null) {
            selectBoxName(project, executable, root, boxManager.listInstalledBoxes());
            return null;
        } else {
            return createInitTask(project, executable, root, commandName());
        }
    }

    private static VagrantTask createInitTask(final Project project, String executable, final String root, String... command) {
        VagrantTask task = VagrantTask.create(project, executable, root, command);
        // This runs when the executor reports completion. If the process cannot start, run()
        // throws first and the setting is left unchanged.
        task.setAfterCompletion(new Runnable() {
            public void run() {
                VagrantSettings.getInstance(project).setInstanceFolder(root);
            }
        });
        return task;
    }

    /**
     * The action is always enabled when a project exists, because init is what creates an instance
     * and the base check would require one already.
     */
    protected boolean isEnabled(Project project) {
        return true;
    }
}
