/*
 * Opens the deployment options settings page for the current project, taken from the action's data
 * context, in a settings dialog.
 */
package com.jetbrains.plugins.webDeployment.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.jetbrains.plugins.webDeployment.ui.PublishOptionsConfigurable;

public class ConfigureDeploymentOptionsAction extends ProjectDependentAction {

  public void actionPerformed(final AnActionEvent e) {
    final Project project = PlatformDataKeys.PROJECT.getData(e.getDataContext());
    assert project != null;

    ShowSettingsUtil.getInstance().editConfigurable(project, new PublishOptionsConfigurable(project));
  }

}
