/*
 * An extension-point contract that lets plugins decide which Python SDKs Jupyter remote
 * connections may use, both in general and for each module.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.configuration

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk

interface JupyterPythonRemoteSdkFilter {
  /**
   * This has no default, so every implementation must judge the SDK on its own.
   */
  fun sdkSupported(sdk: Sdk): Boolean

  // By default every SDK is accepted for a module.
  fun sdkSupported(sdk: Sdk, module: Module): Boolean = true

  companion object {
    val EP = ExtensionPointName.create<JupyterPythonRemoteSdkFilter>("org.jetbrains.plugins.notebooks.jupyterPythonRemoteFilter")
  }
}
