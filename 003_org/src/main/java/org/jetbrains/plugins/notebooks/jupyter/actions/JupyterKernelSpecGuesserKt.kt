/*
 * Picks a Jupyter kernel spec for a module's Python SDK. Only a local connection without
 * managed-server settings is queried for specs matching the SDK home path, and the first match is
 * used. Every other case, including an empty match, falls back to a generic Python 2 or Python 3
 * spec chosen by the SDK's language level. Null results when there is no Python SDK, no home path,
 * or no flavor or language level.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.sdk.PythonSdkUtil
import com.jetbrains.python.sdk.flavors.PythonSdkFlavor

import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.getConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.isLocal
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServers
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.getProjectInterpreterKernelSpecs
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpecBase

fun getMostSuitableKernelSpec(module: Module): JupyterKernelSpec? {
  val sdk = PythonSdkUtil.findPythonSdk(module) ?: return null
  val sdkHomePath = sdk.homePath ?: return null

  // for remote SDKs the kernel spec is derived from the SDK language level only
  if (PythonSdkUtil.isRemote(sdk)) {
    return getKernelSpecForPythonSdk(sdk)
  }

  val project = module.project
  val moduleSettings = JupyterConnectionParametersSettings.getInstance(project)
    .getConnectionParametersForModule(module)
  // Managed-server settings skip the server lookup and use the generic spec.
  if (moduleSettings is ManagedServerJupyterModuleConnectionSettings) {
    return getKernelSpecForPythonSdk(sdk)
  }

  val connectionParameters = moduleSettings.getConnectionParameters(module)
                             ?: return getKernelSpecForPythonSdk(sdk)

  if (!connectionParameters.isLocal()) {
    return getKernelSpecForPythonSdk(sdk)
  }

  // The server is looked up by the connection parameters and asked for specs tied to this
  // interpreter's home path.
  val server = JupyterServers.getInstance().getServer(connectionParameters)
  return getProjectInterpreterKernelSpecs(server, sdkHomePath).firstOrNull()
         ?: getKernelSpecForPythonSdk(sdk)
}

private fun getKernelSpecForPythonSdk(sdk: Sdk): JupyterKernelSpec? {
  val flavor = PythonSdkFlavor.getFlavor(sdk) ?: return null
  val languageLevel = flavor.getLanguageLevel(sdk) ?: return null
  // Any level not flagged as Python 2 maps to the Python 3 spec.
  return if (languageLevel.isPython2) getPython2KernelSpec() else getPython3KernelSpec()
}

private fun getPython2KernelSpec(): JupyterKernelSpec = JupyterKernelSpecBase("Python 2", "python", "python2")

/**
 * Visible outside this file, unlike the Python 2 helper.
 */
fun getPython3KernelSpec(): JupyterKernelSpec = JupyterKernelSpecBase("Python 3", "python", "python3")
