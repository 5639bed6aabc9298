/*
 * Adds a machine picker in front of a Vagrant command when the current Vagrantfile defines more
 * than one machine. actionPerformed gets the current instance from VagrantManager, reads its
 * machine names and shows a list popup. The chosen entry builds a task through createVagrantTask
 * and passes it to performTask, which subclasses can override. With no name list or fewer than two
 * machines, the base action runs instead.
 */
package com.jetbrains.plugins.vagrant.actions;

import com.google.common.collect.Lists;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Consumer;
import com.jetbrains.plugins.vagrant.VagrantFileConfig;
import com.jetbrains.plugins.vagrant.VagrantInstance;
import com.jetbrains.plugins.vagrant.VagrantManager;

import java.util.List;

public abstract class VagrantMultipleVmAwareAction extends VagrantActionBase {

  /**
   * This entry is put first in the popup; choosing it leaves the commands unchanged, so no machine
   * name is added.
   */
  public static final String RUN_ALL_CONFIGURATIONS = "Run all configurations";

  @Override
  public void actionPerformed(AnActionEvent e) {
    final Project project = getProject(e);
    if (project == null) {
      Messages.showErrorDialog(project, "Project is null", "Error");
      return;
    }
    final VagrantManager vm = VagrantManager.getInstance(project);
    final VagrantInstance instance = vm.currentInstance();
    if (instance != null) {
      final VagrantFileConfig vagrantfile = instance.getVagrantFile();
      if (vagrantfile != null) {
        final List<String> vms = vagrantfile.getMachineConfigurationNames();
        // The popup appears only for two or more machines; with exactly one machine, control goes
        // straight to super.actionPerformed.
        if (vms != null && vms.size() > 1) {
          // Inserting at index 0 modifies the list returned by getMachineConfigurationNames.
          vms.add(0, RUN_ALL_CONFIGURATIONS);

          final ListPopupStep vmsStep = new BaseListPopupStep<String>("Select virtual machine configuration", vms) {
            @Override
            public PopupStep onChosen(final String selectedValue, final boolean finalChoice) {
              if (RUN_ALL_CONFIGURATIONS.equals(selectedValue)) {
                createVagrantTask(project, new Consumer<VagrantTask>() {
                  @Override
                  public void consume(final VagrantTask task) {
                    performTask(project, task);
                  }
                });
              } else {
                createVagrantTask(project, new Consumer<VagrantTask>() {
                  @Override
                  public void consume(final VagrantTask task) {
                    if (task != null) {
                      // Copies the task's commands into a mutable list and appends the chosen
                      // machine name last, so picking web adds web after the existing entries.
                      List<String> commands = Lists.newArrayList(task.getCommands());
                      commands.add(selectedValue);
                      task.setCommands(ArrayUtil.toStringArray(commands));
                    }
                    performTask(project, task);
                  }
                });
              }
              // Closes the popup after a single pick; no nested step follows.
              return FINAL_CHOICE;
            }
          };
          final ListPopup popup = JBPopupFactory.getInstance().createListPopup(vmsStep);
          popup.showInBestPositionFor(e.getDataContext());
        } else {
          super.actionPerformed(e);
        }
      } else {
        // This runs when the instance has no Vagrantfile config; a null instance does nothing at
        // all.
        Messages.showErrorDialog(project, "Vagrantfile not found in " + instance.getFolder(), "Vagrantfile Not Found");
      }
    }
  }
}
