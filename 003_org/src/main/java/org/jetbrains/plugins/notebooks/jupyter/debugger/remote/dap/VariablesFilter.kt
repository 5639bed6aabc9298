/*
 * Variable filter choices, indexed or named, each with its protocol string.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger.remote.dap

@Suppress("unused")
enum class VariablesFilter (val value: String) {
  INDEXED("indexed"), NAMED("named")
}
