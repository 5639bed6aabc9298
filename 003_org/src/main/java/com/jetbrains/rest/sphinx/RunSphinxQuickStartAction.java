/*
 * Runs a SphinxBaseCommand for one module of the open project, but only after the shared
 * RestPythonUtil check allows it. Both update and actionPerformed call
 * updateSphinxQuickStartRequiredAction, which sets the presentation's enabled and visible flags.
 * actionPerformed then picks a module and schedules the command on the UI thread.
 */
package com.jetbrains.rest.sphinx;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.jetbrains.rest.RestPythonUtil;

import org.jetbrains.annotations.NotNull;

public class RunSphinxQuickStartAction extends AnAction implements DumbAware {
  @NotNull
  @Override
  public ActionUpdateThread getActionUpdateThread() {
    // update runs on a background thread, so the check it delegates to must not need the event
    // dispatch thread.
    return ActionUpdateThread.BGT;
  }

  @Override
  public void update(@NotNull AnActionEvent event) {
    RestPythonUtil.updateSphinxQuickStartRequiredAction(event);
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    final Presentation presentation = RestPythonUtil.updateSphinxQuickStartRequiredAction(e);
    // Repeats the same check that update used; it only fails when Java assertions are enabled, and
    // otherwise execution continues.
    assert presentation.isEnabled() && presentation.isVisible() : "Sphinx requirements for action are not satisfied";

    final Project project = e.getData(CommonDataKeys.PROJECT);
    if (project == null) {
      return;
    }
    Module module = e.getData(PlatformCoreDataKeys.MODULE);
    if (module == null) {
      // When the event carries no module, the project's first module is used; a project with no
      // modules yields null, and the action then does nothing.
      Module[] modules = ModuleManager.getInstance(project).getModules();
      module = modules.length == 0 ? null : modules[0];
    }
    if (module == null) {
      return;
    }
    final SphinxBaseCommand action = new SphinxBaseCommand();
    final Module finalModule = module;
    // Runs on the UI thread once no modal dialog is open; finalModule exists because the lambda
    // needs an effectively final copy.
    ApplicationManager.getApplication().invokeLater(() -> action.execute(finalModule), ModalityState.nonModal());
  }
}
