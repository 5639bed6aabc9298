package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

/**
 * The kernel channel a message travels on; the constant's name is its wire name upper-cased.
 */
enum class JupyterMessageChannel(val value: String) {
  SHELL("shell"),
  IOPUB("iopub"),
  STDIN("stdin"),
  CONTROL("control"),
  HB("hb")
}
