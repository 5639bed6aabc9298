package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.openapi.module.Module

/**
 * What a managed Jupyter server is started for: the module whose interpreter runs it, the folder it
 * starts in (null: the module's folder) and the name it is shown under. Equal configurations share
 * one running server.
 */
data class JupyterManagedServerConfiguration(
  val module: Module,
  val workingDirectory: String?,
  val name: String,
)
