/*
 * Derives a Python kernel spec for a module, named "pycharm-" plus the hex hash code of the module
 * file path.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

import com.intellij.openapi.module.Module

val Module.locationHash: String
  get() = Integer.toHexString(moduleFilePath.hashCode())

fun createKernelSpec(module: Module): JupyterKernelSpec {
  val kernelName = "pycharm-${module.locationHash}"
  return JupyterKernelSpecBase(displayName = "PyCharm (${module.name})", language = "python", name = kernelName)
}
