/*
 * Picks a Jupyter kernel spec for a module's Python SDK, returning null when the module has no
 * Python SDK or the SDK has no home path. In most cases the answer is a generic Python 2 or Python
 * 3 spec chosen by the SDK's language level. Only when the SDK is not remote, the module's
 * connection parameters are not managed-server settings, and they resolve to a local connection,
 * does it first ask that server for kernel specs matching the SDK home path and take the first
 * one.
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
  val sdk = module.let { PythonSdkUtil.findPythonSdk(it) } ?: return null
  val sdkPath = sdk.homePath ?: return null
  if (PythonSdkUtil.isRemote(sdk)) {
    // Remote SDKs skip the connection lookup entirely.
    return getKernelSpecForPythonSdk(sdk)
  }

  val parameters = JupyterConnectionParametersSettings.getConnectionParametersForModule(module)
  if (parameters is ManagedServerJupyterModuleConnectionSettings) {
    return getKernelSpecForPythonSdk(sdk)
  }
  else {
    val connSettings = parameters.getConnectionParameters(module)
    if (connSettings != null) {
      return if (connSettings.isLocal()) {
        // try to use local kernelspec
        val server = JupyterServers.instance.getServer(connSettings)
        // An empty list from the server falls back to the generic spec.
        getProjectInterpreterKernelSpecs(server, sdkPath).firstOrNull() ?: getKernelSpecForPythonSdk(sdk)
      }
      else {
        getKernelSpecForPythonSdk(sdk)
      }
    }
  }

  // Reached when the connection parameters resolve to null.
  return getKernelSpecForPythonSdk(sdk)
}

/**
 * Returns null when the SDK's flavor or language level cannot be determined.
 */
private fun getKernelSpecForPythonSdk(sdk: Sdk): JupyterKernelSpec? {
  val pythonSdkFlavor = PythonSdkFlavor.getFlavor(sdk)
  if (pythonSdkFlavor != null) {
    val languageLevel = pythonSdkFlavor.getLanguageLevel(sdk)
    if (languageLevel != null) {
      // For example, a Python 2.7 SDK gets the python2 spec, and any other level gets python3.
      return if (languageLevel.isPython2) getPython2KernelSpec() else getPython3KernelSpec()
    }
  }
  return null
}

private fun getPython2KernelSpec(): JupyterKernelSpec {
  return JupyterKernelSpecBase("Python 2", "python", "python2")
}

fun getPython3KernelSpec(): JupyterKernelSpec {
  return JupyterKernelSpecBase("Python 3", "python", "python3")
}
