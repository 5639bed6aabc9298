/*
 * Adds a welcome-screen popup entry that opens the web project wizard, and hides the whole action
 * where projects cannot be opened this way. Its one child action passes the wizard the current
 * project if there is one, otherwise the context component, and that owner later parents dialogs.
 */
package com.jetbrains.plugins.webDeployment.actions.createproject;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.impl.welcomeScreen.WelcomePopupAction;
import com.intellij.platform.PlatformProjectOpenProcessor;
import com.intellij.util.PlatformUtils;

import java.awt.Component;

public class CreateWebProjectAction extends WelcomePopupAction {

  protected void fillActions(final DefaultActionGroup group) {
    group.add(new DumbAwareAction() {
      public void actionPerformed(final AnActionEvent e) {
        final Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
        final Component component = PlatformDataKeys.CONTEXT_COMPONENT.getData(e.getDataContext());
        // With no project open, as on the welcome screen, the context component is handed over
        // instead.
        CreateWebProjectWizard.createInstance(project != null ? project : component).show();
      }
    });
  }

  protected String getTextForEmpty() {
    return "";
  }

  protected String getCaption() {
    return "";
  }

  protected boolean isSilentlyChooseSingleOption() {
    // Returning true lets the base popup run its only option directly instead of listing it.
    return true;
  }

  @Override
  public void update(final AnActionEvent e) {
    super.update(e);
    // Enabled and visible only when a PlatformProjectOpenProcessor is registered and the
    // PlatformUtils product check returns false.
    final boolean isEnabled = PlatformProjectOpenProcessor.getInstanceIfItExists() != null && !PlatformUtils.isPyCharm();
    e.getPresentation().setEnabled(isEnabled);
    e.getPresentation().setVisible(isEnabled);
  }
}
