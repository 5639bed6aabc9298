/*
 * Defines an extension point through which plugins supply the managed Jupyter server configuration
 * for a module and an optional file. The companion asks the registered providers and takes the
 * first non-null answer. If none answers, it builds a default configuration from the module's base
 * path and name.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.sdk.getBasePath
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterManagedServerConfiguration

interface JupyterManagedServerConfigurationProvider {
  fun getJupyterManagedServerConfiguration(module: Module, file: VirtualFile?): JupyterManagedServerConfiguration?

  companion object {
    val EP_NAME: ExtensionPointName<JupyterManagedServerConfigurationProvider> = ExtensionPointName.create("org.jetbrains.plugins.notebooks.jupyterManagedServerConfigurationProvider")

    fun getJupyterManagedServerConfiguration(module: Module, file: VirtualFile? = null) : JupyterManagedServerConfiguration{
      // Providers are asked in extension order, and the search stops at the first one returning a
      // configuration.
      return EP_NAME.extensions.firstNotNullOfOrNull { provider -> provider.getJupyterManagedServerConfiguration(module, file) }
             ?: JupyterManagedServerConfiguration(module, module.getBasePath(), module.name)
    }
  }
}
