/*
 * Registers a settings page titled "Jupyter Servers" that holds one
 * JupyterServerModuleConfigurable per module.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.configuration

import com.intellij.application.options.ModuleAwareProjectConfigurable
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

/**
 * This comes to Settings Dialog as "Jupyter Servers".
 */
class JupyterServerConfigurable(
  project: Project
) : ModuleAwareProjectConfigurable<JupyterServerModuleConfigurable>(
  project,
  "Jupyter Servers",
  "settings.configure_jupyter_server"
) {

  /**
   * The base class calls this once per module, and each editor is bound to that module's stored
   * connection parameters.
   */
  override fun createModuleConfigurable(module: Module): JupyterServerModuleConfigurable {
    return JupyterServerModuleConfigurable(module)
  }

}
