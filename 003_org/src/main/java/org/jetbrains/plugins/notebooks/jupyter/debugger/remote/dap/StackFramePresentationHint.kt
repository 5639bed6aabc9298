/*
 * Stack frame presentation hints, each paired with its lowercase protocol string.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger.remote.dap

@Suppress("unused")
enum class StackFramePresentationHint(val value: String) {
  NORMAL("normal"), LABEL("label"), SUBTLE("subtle")
}
