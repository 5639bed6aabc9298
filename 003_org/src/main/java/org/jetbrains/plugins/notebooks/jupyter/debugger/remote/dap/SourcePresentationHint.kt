/*
 * Source presentation hints, each paired with its lowercase protocol string.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger.remote.dap

@Suppress("unused")
enum class SourcePresentationHint(val value: String) {
  NORMAL("normal"), EMPHASIZE("emphasize"), DEEMPHASIZE("deemphasize")
}
