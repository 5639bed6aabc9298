/*
 * Looks up connection settings for an authority once per open project, returning the first
 * non-null result or throwing NoSuchElementException.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.openapi.project.ProjectManager

fun getAnyConnectionSettingsForAuthority(authority: String): ConfiguredServerJupyterModuleConnectionSettings {
  return ProjectManager.getInstance().openProjects
    .firstNotNullOf { JupyterConnectionParametersSettings.getConnectionSettingsForAuthority(authority) }
}
